/*
 * Shows a paged grid of program schedule entries fetched through
 * ServerUtilities.getProgramsAndSche, 22 per page, for one of two tabs ("b4u", "aflam") and one of
 * two days ("today", "tomorrow"). onCreateView asks for page 0 when the list is empty. The grid's
 * scroll listener asks for nextPagePosition each time its end is reached while fewer than
 * totalcount items are loaded. OnRequestSuccess appends each page to the shared list, then creates
 * the adapter once or refreshes it. OnRequestError shows the message. Changing tab or day goes
 * through clearList before page 0 is asked for again.
 */
package com.velnodex.b4umobile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapterProgramsAndScheGrid;
import com.velnodex.b4umobile.models.CategoriesProgramsAndScheObj3;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pl.tajchert.sample.DotsTextView;

public class ProgramsSchedulesFragmentGrid extends Fragment implements ServerUtilities.APIRequestListener {
    GridView gridView;
    LinearLayout linearLayoutProgressbar;
    /**
     * Holds every item loaded so far for the current tab and day. The adapter is built over this
     * same list, so appending to it or clearing it and then calling notifyDataSetChanged updates
     * the grid.
     */
    List<CategoriesProgramsAndScheObj3> list = new ArrayList<CategoriesProgramsAndScheObj3>();
    List<CategoriesProgramsAndScheObj3> listb4u = new ArrayList<CategoriesProgramsAndScheObj3>();
    CategoryAdapterProgramsAndScheGrid categoryAdapterProgramsAndScheGried;
    private ListView listView;
    private String country;
    private View list_loading_footer;
    private ServerUtilities serverUtilities;
    TextView empty;
    /**
     * Total item count reported by the last successful response under "total"; paging stops once
     * list.size() reaches it. Before the first response it is 0, so reaching the end then requests
     * nothing.
     */
    private int totalcount = 0;
    /**
     * Page number sent with the next scroll request, taken from the response's "nextpage" field.
     * The first page is requested with 0 directly, so this starts at 1.
     */
    private int nextPagePosition = 1; //define starting page position
    private boolean flag_loading = true;
    private LinearLayout loading_more;
    private DotsTextView loading_more_animation;
    /**
     * True only while more items remain and no scroll request is pending; OnRequestSuccess sets it
     * from whether list.size() < totalcount.
     */
    boolean loadmorebool;
    /**
     * Set when a page request fails. Once the grid is scrolled away from its end, reaching the end
     * asks for that page again.
     */
    boolean pageFailed;
    /**
     * Day sent with page requests from scrolling and from the tab methods; the radio listener sets
     * it to "today" or "tomorrow".
     */
    String programDay = "today";
    boolean tommorowClickedbool = false;
    boolean firstServerSendBool = false;
    RadioGroup radioGroup;
    public static boolean isCommingFromProgramsAndSchedules = false;
    RadioButton radioButtonB4u;
    RadioButton radioButtonAflam;
    /**
     * Tab sent with every page request; aflamClicked and b4uClicked switch it.
     */
    String currentTab = "b4u";

    boolean firstReqtoServer=false;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public ProgramsSchedulesFragmentGrid() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_programs_grid, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        empty = (TextView) rootView.findViewById(R.id.empty);
        // Static flag raised whenever this view is built; nothing here clears it.
        isCommingFromProgramsAndSchedules = true;
        linearLayoutProgressbar = (LinearLayout) rootView.findViewById(R.id.loading_more);
        radioBtnInit(rootView);
        // Each view creation makes a new ServerUtilities that reports back to this fragment's
        // OnRequestSuccess and OnRequestError.
        serverUtilities = new ServerUtilities(getActivity(), this);

          // The first fetch happens only when the list is empty; if it still holds data when the
          // view is recreated, the adapter is rebuilt over that list without another request.
          // firstReqtoServer is true only while the first request is on its way.
          if(firstReqtoServer==false){
             if(list.isEmpty()){
                 firstReqtoServer=true;
                 serverUtilities.getProgramsAndSche(0,currentTab, 22,programDay);
             }else{
                 categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);
                 gridView.setAdapter(categoryAdapterProgramsAndScheGried);
             }

         }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                // End test: with 22 items and 6 visible from position 16, 16 + 6 = 22 matches
                // totalItemCount. The non-zero check keeps an empty grid, where 0 + 0 = 0, from
                // counting as its end.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {


                    // All items are loaded, e.g. totalcount 50 with 50 items in the list, so no
                    // request goes out.
                    if (list.size() >= totalcount) {
                        return;
                    }

                    // Cleared before the request so repeated onScroll callbacks during the same
                    // request send no second request for the page. OnRequestSuccess sets it back
                    // to true, and after a failed request scrolling away from the end does.
                    if (loadmorebool == true) {
                        loadmorebool = false;

                        showBottomProgress();
                        serverUtilities.getProgramsAndSche(nextPagePosition, currentTab, 22, programDay);
                    }
                } else if (pageFailed) {
                    pageFailed = false;
                    loadmorebool = true;
                }
            }
        });

        return rootView;
    }

    private void addFragment(Fragment fragment) {
        // create a FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and add the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // add the new Fragment to the FrameLayout
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.add(R.id.fragment_area, fragment).commit();
    }


    /**
     * Switches to the "aflam" tab. The list is cleared only when the tab actually changes;
     * clicking the current tab keeps its items and only rebuilds the adapter over them. An empty
     * list, whether after a switch or because nothing has loaded yet, gets page 0 for the current
     * day.
     */
    public void aflamClicked() {
        empty.setVisibility(View.GONE);
        if (!currentTab.equals("aflam")) {
            currentTab = "aflam";
            clearList();
        }
        if (list.isEmpty()) {
            serverUtilities.getProgramsAndSche(0, currentTab,22,programDay);
        } else {
            categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);
            gridView.setAdapter(categoryAdapterProgramsAndScheGried);

        }
    }

    /**
     * Mirrors aflamClicked for the "b4u" tab and keeps programDay as it is.
     */
    public void b4uClicked() {
        empty.setVisibility(View.GONE);
        if (!currentTab.equals("b4u")) {
            currentTab = "b4u";
            clearList();
        }
        if (list.isEmpty()) {
            serverUtilities.getProgramsAndSche(0, currentTab, 22,programDay);
        } else {
            categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);
            gridView.setAdapter(categoryAdapterProgramsAndScheGried);
        }
    }


    /**
     * Maps the checked button's position among the group's children to a day: 0 is today and 1 is
     * tomorrow. Any other index, including -1 when no child matches checkedId, changes nothing.
     * indexOfChild counts every child, so the mapping follows the order of children in the layout.
     * currentTab is kept across day changes.
     */
    public void radioBtnInit(View v) {

        final RadioGroup radio = (RadioGroup) v.findViewById(R.id.radioGroup);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View radioButton = radio.findViewById(checkedId);
                int index = radio.indexOfChild(radioButton);

                switch (index) {
                    case 0: // first button
                        programDay = "today";
                        clearList();
                        radioButtonTodayClicked();

                        break;


                    case 1: // secondbutton
                        programDay = "tomorrow";
                        tommorowClickedbool = true;
                        clearList();
                          radioButtonTomorrowClicked();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Empties the list for another tab or day. The page requests still on their way for the one
     * left are cancelled, so their items are not added, and the grid is told the list is empty.
     */
    private void clearList() {
        VolleySingleton.getInstance(getActivity()).cancelRequests("getPrograms");
        list.clear();
        if (categoryAdapterProgramsAndScheGried != null)
            categoryAdapterProgramsAndScheGried.notifyDataSetChanged();
    }

    /**
     * From the radio listener this runs right after clearList, so the list is empty and page 0 for
     * "today" is requested with the current tab.
     */
    public void radioButtonTodayClicked() {
        if (list.isEmpty()) {
            serverUtilities.getProgramsAndSche(0,currentTab, 22,"today");
        } else {
            categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);

        }
    }

    /**
     * Same as radioButtonTodayClicked for "tomorrow"; from the radio listener the list is always
     * empty here.
     */
    public void radioButtonTomorrowClicked() {
        if (list.isEmpty()) {
            serverUtilities.getProgramsAndSche(0, currentTab,22,"tomorrow");
        } else {
            categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);

        }
    }

    private void loadFragment(Fragment fragment) {
        // create a FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
    }


    /**
     * Every success is handled as a page of programs, whatever taskId is. The response is read as
     * total, nextpage and result.listing; an empty "nextpage" leaves nextPagePosition as it was.
     * Example: total 50 in pages of 22 gives list sizes 22, 44 and 50. After the first two pages
     * loadmorebool is true; after the third it is false and scrolling stops asking.
     */
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType taskId, JsonNode jsonNode) {

        try {

            hideBottomProgress();
            // Reset before any parsing, so a malformed response still clears the in-flight and
            // failure flags.
            firstReqtoServer = false;
            pageFailed = false;
            Log.i("debug", "on success jsonNode " + jsonNode.toString());
            empty.setVisibility(View.GONE);

            // A missing "total", "result" or "listing" makes get return null, and the next call
            // throws a NullPointerException, which is caught below; no items from that response
            // are added.
            totalcount = jsonNode.get("total").asInt();
            JsonNode listing = jsonNode.get("result").get("listing");
            ObjectMapper mapper = new ObjectMapper();

            if (!jsonNode.get("nextpage").asText().isEmpty()) {
                nextPagePosition = Integer.parseInt(jsonNode.get("nextpage").asText());
            }
            ArrayList<CategoriesProgramsAndScheObj3> programs;
            // Jackson turns the listing array into a List, which by default is an ArrayList, so
            // the cast holds.
            programs = (ArrayList<CategoriesProgramsAndScheObj3>) mapper.readValue(listing.toString(), new TypeReference<List<CategoriesProgramsAndScheObj3>>() {
            });

            // Appends rather than replaces, because each response is the page after those already
            // in the list.
            list.addAll(programs);

            if (list.size() < totalcount) {
                list_loading_footer = ((LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_loading_footer, null, false);
                loadmorebool = true;
            } else {
                loadmorebool = false;
                hideBottomProgress();
            }

            // The adapter is created on the first success that finds none and wraps list itself,
            // so later pages only need notifyDataSetChanged.
            if(categoryAdapterProgramsAndScheGried==null){
                categoryAdapterProgramsAndScheGried = new CategoryAdapterProgramsAndScheGrid(getActivity(), 0, list);
                gridView.setAdapter(categoryAdapterProgramsAndScheGried);
            }else{
                categoryAdapterProgramsAndScheGried.notifyDataSetChanged();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }


    /**
     * Leaves loadmorebool false, so scrolling sends no new request until the grid moves off its
     * end and back (see pageFailed). The error message replaces the grid's empty text. If the
     * message equals the login error detail string, the login dialog is shown.
     */
    @Override
    public void OnRequestError(ServerUtilities.APIRequestType taskId, VolleyError error) {
        hideBottomProgress();
        firstReqtoServer = false;
        pageFailed = true;
        try {
            hideBottomProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        empty.setText(error.getMessage());
        empty.setVisibility(View.VISIBLE);

        if (error.getMessage() != null && error.getMessage().equals(getResources().getString(R.string.login_error_detail))) {
            showAlert();
        }

    }

    /**
     * The dialog can't be dismissed by back or an outside tap; its only button puts a
     * LoginFragment over everything in big_container.
     */
    public void showAlert() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.login_error))
                .setMessage(getResources().getString(R.string.login_error_detail))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.login_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadFragmentLogin(new LoginFragment());
                    }
                })

                .setCancelable(false)
                .show();
    }

    /**
     * Adds rather than replaces, and records no back stack entry, so pressing back does not undo
     * this add.
     */
    private void loadFragmentLogin(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.add(R.id.big_container, fragment).commit();


    }

    @Override
    public void OnLoginExpired() {

    }

    /**
     * The transaction is begun before clearAllScreens, which commits its own removals. The
     * replacement into big_container is committed after them, without a back stack entry.
     */
    public void loadFullFragment(Fragment fragment) {
        // create a FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        clearAllScreens();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.big_container, fragment).commit();

    }

    /**
     * Pops the whole back stack, then removes whatever still sits in big_container and
     * fragment_area. Any exception from the removals is swallowed, so it does not stop
     * loadFullFragment.
     */
    public void clearAllScreens() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        try {
            if (fm.findFragmentById(R.id.big_container) != null) {
                fm.beginTransaction().remove(fm.findFragmentById(R.id.big_container)).commit();
            }
            if (fm.findFragmentById(R.id.fragment_area) != null) {
                fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment_area)).commit();
            }
        } catch (Exception e) {

        }
    }
    private void hideBottomProgress() {
        linearLayoutProgressbar.setVisibility(View.GONE);
    }

    private void showBottomProgress() {
        linearLayoutProgressbar.setVisibility(View.VISIBLE);
    }

    public void sendRequestToServer(){

    }

}
