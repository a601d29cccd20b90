/*
 * Shows a paged grid of videos for one category, whose id and name come from the fragment
 * arguments. onCreateView asks ServerUtilities for page 0 only while list is empty; otherwise it
 * binds the list it already holds. OnRequestSuccess appends each page to list, records the
 * server's total and next page, and creates or refreshes the adapter. The scroll listener then
 * asks for nextPagePosition when the end of the grid is visible. Tapping a cell adds a
 * PlayVideoFragment over big_container, and a failed request shows the error text, plus a login
 * alert for the login error message.
 */
package com.velnodex.b4umobile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapterVideoDetailsGrid;
import com.velnodex.b4umobile.models.CategoriesVideoDetailsObj3;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pl.tajchert.sample.DotsTextView;

public class VideosDetailsFragmentGrid extends Fragment implements ServerUtilities.APIRequestListener {
    /**
     * Static, so it is shared by every instance; onCreateView sets it true and this class never
     * sets it back to false.
     */
    public static boolean isComingFromVideoDetailsFrag=false;
    Button buttonB4u;
    Button buttonAflam;
    CategoryAdapterVideoDetailsGrid categoryAdapterVideoDetailsGried;
    private ServerUtilities serverUtilities;
    /**
     * Category id sent with every page request; it stays 0 when the fragment has no arguments.
     */
    int idForVideosCategory = 0;
    GridView gridView;
    String videoCatName;
    TextView videoCateNameTv,empty;
    private String country;
    LinearLayout linearLayoutProgressbar;
    /**
     * Gate for the scroll-triggered load. It becomes true after a response leaves list shorter
     * than totalcount, or when the grid leaves its end after a failed page, and it is cleared
     * before each request.
     */
    boolean loadmorebool;
    /**
     * Set when a page request fails. Once the grid is scrolled away from its end, reaching the end
     * asks for that page again.
     */
    boolean pageFailed;

    private View list_loading_footer;
    private ListView listView;
    /**
     * Holds every page received so far and is the same list object the adapter is given. Because
     * it lives on the fragment rather than the view, a recreated view rebinds it instead of
     * fetching page 0 again.
     */
    List<CategoriesVideoDetailsObj3> list = new ArrayList<>();
    /**
     * The server's "total" from the latest response; list.size() is compared with it to decide
     * whether more pages exist.
     */
    private int totalcount = 0;
    /**
     * Starts at 1 because the first request asks for page 0. It changes only when a response
     * carries a non-empty "nextpage", so otherwise the previous number is requested again.
     */
    private int nextPagePosition = 1;
    private LinearLayout loading_more;
    private DotsTextView loading_more_animation;
    private boolean flag_loading = false;
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingFragment.isComeFromSetting=false;
        View view= inflater.inflate(R.layout.layout_video_details_grid, container,false);
        gridView=(GridView)view.findViewById(R.id.gridview);
        empty=(TextView)view.findViewById(R.id.empty);
        videoCateNameTv=(TextView)view.findViewById(R.id.category_name);
        linearLayoutProgressbar =(LinearLayout)view.findViewById(R.id.loading_more);
        isComingFromVideoDetailsFrag=true;
        // Without arguments, the id stays 0 and the title text is set to null.
        if(getArguments()!=null) {
            Log.i("debug", "id " + getArguments().getInt("id"));
            idForVideosCategory = getArguments().getInt("id");
            videoCatName = getArguments().getString("category");
        }
        videoCateNameTv.setText(videoCatName);
        serverUtilities = new ServerUtilities(getActivity(), this);
        // A non-empty list means this instance already loaded data, for example when the view is
        // rebuilt after the player is popped from the back stack.
        if(list.isEmpty()){
            serverUtilities.getVideosDetail(0,"b4u",idForVideosCategory);

        }else{
            categoryAdapterVideoDetailsGried=new CategoryAdapterVideoDetailsGrid(getActivity(),R.layout.list_item_video_details_grid2, list);

            gridView.setAdapter(categoryAdapterVideoDetailsGried);

        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This fragment is the listener for the same ServerUtilities, so the profile reply
                // also reaches OnRequestSuccess or OnRequestError, which leave it aside.
                serverUtilities.getaProfile();
                // The link of the tapped position is read from list, which matches the adapter's
                // positions because the adapter wraps the same list.
                PlayVideoFragment fragment=new PlayVideoFragment();
                Bundle bundle=new Bundle();
                bundle.putString("video_link",list.get(position).getVideo_link());
                Log.i("debug","videoLink "+list.get(position).getVideo_link());
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("debug", "onscrool");
                Log.i("debug", "onscrool 1stvsibleitem " + firstVisibleItem);
                Log.i("debug", "onscrool visibleItemCount " + visibleItemCount);
                Log.i("debug", "onscrool totalItemCount " + totalItemCount);
                Log.i("debug", firstVisibleItem + " " + visibleItemCount + "==" + totalItemCount);
                // Reached the end of the grid: request the next page if more items remain
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
                {
                    Log.i("debug", firstVisibleItem + " " + visibleItemCount + "==" + totalItemCount);
                    // Clearing loadmorebool before the request makes the repeated onScroll calls
                    // at the bottom send only one request. OnRequestSuccess sets it again, and
                    // after an error scrolling away from the end does.
                    if (list.size() < totalcount && loadmorebool)
                    {
                        loadmorebool = false;
                        Log.i("debug", "show bottom progress");
                        showBottomProgress();
                        Log.i("debug", "sendnextpge " + nextPagePosition);
                        serverUtilities.getVideosDetail(nextPagePosition,"b4u",idForVideosCategory);
                    }
                } else if (pageFailed) {
                    pageFailed = false;
                    loadmorebool = true;
                }
            }
        });

        return view;
    }
    /**
     * Replaces the content of fragment_area and records the change so that Back restores the
     * previous fragment.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
    }
    /**
     * Uses add rather than replace, so this grid stays under the new fragment in big_container;
     * the back stack entry lets Back remove the new fragment and show the grid again.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.add(R.id.big_container, fragment).commit();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode jsonNode) {

        // Profile replies from the item click also arrive here and must not be parsed as a video
        // page.
        if (requestType == ServerUtilities.APIRequestType.PROFILE_GET)
            return;

        try {
            hideBottomProgress();
            // Any success clears the failure mark. If parsing then throws, loadmorebool is left as
            // it was, false after a scroll request, so scrolling sends no further request.
            pageFailed = false;
            Log.i("debug", "on success jsonNode " + jsonNode.toString());
            // Expects "total", "nextpage" and "result.listing" in the reply. A missing key gives a
            // null that is dereferenced, and that exception is caught below and only logged.
            totalcount=jsonNode.get("total").asInt();
            JsonNode result = jsonNode.get("result");
            JsonNode listing = result.get("listing");
            ObjectMapper mapper = new ObjectMapper();

            if (!jsonNode.get("nextpage").asText().isEmpty()) {
                nextPagePosition = Integer.parseInt(jsonNode.get("nextpage").asText());
            }
            List<CategoriesVideoDetailsObj3> trailerObjects = mapper.readValue(listing.toString(),
                    new TypeReference<List<CategoriesVideoDetailsObj3>>() {
                    });
            this.list.addAll(trailerObjects);
            // Example: total 45 with pages of 20 gives 20 and 40 below 45, which keeps loading
            // enabled. The third page brings 45, which is not below 45, so loading stops.
            if (this.list.size() < totalcount) {
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                loadmorebool = true;
            }
            else {
                loadmorebool = false;
                hideBottomProgress();
            }

            // The adapter is built once with this.list. Later pages are already in that list, so
            // notifyDataSetChanged is enough for them to appear.
            if(categoryAdapterVideoDetailsGried==null) {
                categoryAdapterVideoDetailsGried = new CategoryAdapterVideoDetailsGrid(getActivity(), R.layout.list_item_videos_category_grid, this.list);
                gridView.setAdapter(categoryAdapterVideoDetailsGried);
            }

            else
                categoryAdapterVideoDetailsGried.notifyDataSetChanged();



        } catch (IOException e) {
            e.printStackTrace();
            Log.i("debug","serr "+e);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i("debug","null "+e);
        }


    }
    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError volleyError) {
        // Profile failures are ignored here, so they neither show an error nor mark the page as
        // failed.
        if (requestType == ServerUtilities.APIRequestType.PROFILE_GET)
            return;
        hideBottomProgress();
        pageFailed = true;
        try {
            hideBottomProgress();
        } catch (Exception e) {
            Log.i("debug", "err "+e);
            e.printStackTrace();
        }
        // The Volley message becomes the empty-view text. Only a message that exactly equals the
        // login_error_detail string opens the login alert.
        empty.setText(volleyError.getMessage());
        empty.setVisibility(View.VISIBLE);
        if(volleyError.getMessage()!=null)
            if(volleyError.getMessage().equals(getResources().getString(R.string.login_error_detail)))
                showAlert();
    }

    @Override
    public void OnLoginExpired() {

    }
    /**
     * The dialog cannot be cancelled, so its one button is the only way out, and that button adds
     * LoginFragment to big_container.
     */
    public void showAlert(){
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
     * Unlike addFragment, this records no back stack entry, so Back does not remove the login
     * screen through this transaction.
     */
    private void loadFragmentLogin(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.big_container, fragment).commit();
    }

    /**
     * Existing fragments in both containers are removed in their own committed transactions before
     * this replace is committed.
     */
    public void loadFullFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        clearAllScreens();
        fragmentTransaction.replace(R.id.big_container, fragment).commit();
    }

    /**
     * Each container is emptied in a separate transaction, and any exception from the fragment
     * manager is swallowed, so a failure leaves the screens as they were.
     */
    public void clearAllScreens() {

        try {
            if (getFragmentManager().findFragmentById(R.id.big_container) != null) {

                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.big_container)).commit();
            }
            if (getFragmentManager().findFragmentById(R.id.fragment_area) != null) {

                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.fragment_area)).commit();
            }

        }
        catch (Exception e){

        }
    }
    /**
     * Hides the loading_more layout found in onCreateView; both the success and error paths call
     * it so the indicator from showBottomProgress never stays up.
     */
    private void hideBottomProgress() {
       linearLayoutProgressbar.setVisibility(View.GONE);
    }
    private void showBottomProgress() {
        linearLayoutProgressbar.setVisibility(View.VISIBLE);
    }
}
