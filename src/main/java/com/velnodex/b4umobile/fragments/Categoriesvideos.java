/*
 * Shows a paged list of video categories and opens a campaign screen for the tapped row. When the
 * view is built with no rows held, it asks ServerUtilities for page 0. Each OnRequestSuccess
 * appends the parsed rows to list, stores the total and the next page number, and then either
 * attaches a new adapter or refreshes the current one. The scroll listener asks for the next page
 * once the last row shows, and uses flag_loading and totalcount to decide whether it may. A failed
 * request hides the list and shows the error text in its place.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapter;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pl.tajchert.sample.DotsTextView;

public class Categoriesvideos extends Fragment implements ServerUtilities.APIRequestListener {

    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private CategoryAdapter adapter;
    private ListView listView;
    /**
     * Held on the fragment rather than the view, so when the view is rebuilt after coming back
     * from the back stack the rows are shown again without a new request.
     */
    List<CategoriesObj> list = new ArrayList<>();
    private ServerUtilities serverUtilities;
    /**
     * Taken from the response's "total"; once list.size() reaches it the scroll listener stops
     * asking for pages. It starts at 0, so no paging happens before the first response.
     */
    private int totalcount = 0;
    /**
     * Starts at 1 because the first request asks for page 0; after that it is replaced by
     * "nextpage" whenever the server sends a non-empty value.
     */
    private int nextPagePosition = 1;
    private String country;
    private View list_loading_footer;
    /**
     * Starts true so that a scroll before the first response cannot send a second request;
     * OnRequestSuccess clears it.
     */
    private boolean flag_loading = true;
    private LinearLayout loading_more;
    private DotsTextView loading_more_animation;
    TextView empty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_videos_cat_more, container, false);



        listView = (ListView) rootView.findViewById(R.id.listView2);
        listView.setDividerHeight(0);
        empty= (TextView) rootView.findViewById(R.id.empty);

        loading_more_animation = (DotsTextView) rootView.findViewById(R.id.loading_more_animation);

        loading_more = (LinearLayout) rootView.findViewById(R.id.loading_more);

        serverUtilities = new ServerUtilities(getActivity(), this);

        // An empty list means nothing has been fetched yet; otherwise a fresh adapter is bound to
        // the rows kept from the earlier view.
        if (list.isEmpty()) {
            serverUtilities.getVideosCategories(0, "b4u");
        } else {
            adapter = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment fragment = null;
                // A null profile picks NonLogedCampaigns, otherwise CampaignListing; either one
                // gets the tapped category's id under "id".
                if (CampaignApplication.profile == null)
                    fragment = new NonLogedCampaigns();
                else
                    fragment = new CampaignListing();
                Bundle args = new Bundle();
                // Rows are indexed straight into list; the loading footer sits after the last
                // item and opens nothing.
                if (position >= list.size())
                    return;
                args.putInt("id", list.get(position).getId());
                fragment.setArguments(args);
                loadFragment(fragment);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen. For example, if firstVisibleItem is 5,
                // visibleItemCount is 5 and totalItemCount is 10, the sum 10 meets the total. The
                // non-zero check skips the empty list.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (list.size() >= totalcount) {
                        return;
                    } else {
                        // Setting the flag before the request keeps later scroll events from
                        // sending the same page again until a response clears it.
                        if (!flag_loading) {
                            flag_loading = true;
                            showBottomProgress();
                            serverUtilities.getVideosCategories(nextPagePosition, "b4u");
                        }
                    }
                }
            }
        });

        return rootView;
    }


    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.fragment_area, fragment).commit();

    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode result) {
        try {
            hideBottomProgress();
            // A missing key here throws NullPointerException, which is caught below. In that case
            // list is unchanged and flag_loading stays true, so scrolling requests no further
            // pages.
            totalcount = result.get("total").asInt();

            JsonNode jsonObject = result.get("result").get("listing");
            ObjectMapper mapper = new ObjectMapper();
            if (!result.get("nextpage").asText().isEmpty()) {
                nextPagePosition = Integer.parseInt(result.get("nextpage").asText());
            }
            List<CategoriesObj> categories = mapper.readValue(jsonObject.toString(), new TypeReference<List<CategoriesObj>>() {
            });
            list.addAll(categories);
            flag_loading = false;
            // A loading footer is added only while rows are still left to fetch;
            // hideBottomProgress removes the one most recently stored.
            if (list.size() < totalcount) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                listView.addFooterView(list_loading_footer);
            }
            // The first successful page creates the adapter over list; later pages only need a
            // refresh, because the adapter holds the same list object.
            if (adapter == null) {
                adapter = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
                listView.setAdapter(adapter);

            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {

        hideBottomProgress();
        // On any failed request, including a later page, the whole list is hidden and replaced by
        // the error message.
        listView.setVisibility(View.GONE);
        empty.setText(error.getMessage());
        empty.setVisibility(View.VISIBLE);

    }

    @Override
    public void OnLoginExpired() {

    }

    private void hideBottomProgress() {
        if (list_loading_footer != null)
            listView.removeFooterView(list_loading_footer);
    }

    private void showBottomProgress() {
    }
}
