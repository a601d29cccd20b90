/*
 * Lists campaign categories page by page, optionally led by up to three banner rows for videos, TV
 * programmes and bidding. On first view creation it requests page 0 and, when the arguments set
 * loadBanner, the banners as well. Both replies arrive in OnRequestSuccess, told apart by request
 * type, and both change the one list that CategoryAdapter shows. Rows with a category type route
 * taps to other screens, while plain category rows open a campaign listing for that id. Scrolling
 * to the bottom requests nextPagePosition, gated by flag_loading.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.NonLogedInScreen;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapter;
import com.velnodex.b4umobile.models.BannerObj;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pl.tajchert.sample.DotsTextView;

public class Categories extends Fragment implements ServerUtilities.APIRequestListener{
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ListView listView;
    private ServerUtilities serverUtilities;
    /**
     * Held by the fragment instance across view rebuilds; onCreateView fetches only while it is
     * empty.
     */
    List<CategoriesObj> list = new ArrayList<>();
    /**
     * Receives every banner in the reply, even those of no known type, while list gains at most
     * one banner per type; its size is subtracted when counting categories.
     */
    List<CategoriesObj> bannersList = new ArrayList<>();
    private CategoryAdapter adapter;
    TextView empty;
    private LinearLayout loading_more;
    private DotsTextView loading_more_animation;
    private View list_loading_footer;
    /**
     * Category total reported by the server, not counting banners.
     */
    private int totalcount=0;
    private int nextPagePosition = 1;
    /**
     * Starts true so that no scroll request goes out before the first page; it is cleared right
     * after each category page is applied.
     */
    private boolean flag_loading = true;
    private String  country;
    /**
     * Factory for a categories screen that also requests banners; plain construction leaves
     * loadBanner unset, so no banners are fetched.
     */
    public static Categories CategoriesWithBanner(){
        Categories fragment = new Categories();
        Bundle bundle = new Bundle();
        bundle.putBoolean("loadBanner" , true);
        fragment.setArguments(bundle);
        return  fragment ;
    }
    @Override    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_more, container, false);
        listView = (ListView) v.findViewById(R.id.listView2);
        listView.setDividerHeight(0);
        empty = (TextView) v.findViewById(R.id.empty);
        loading_more_animation   = (DotsTextView) v.findViewById(R.id.loading_more_animation);
        loading_more = (LinearLayout) v.findViewById(R.id.loading_more);
        serverUtilities = new ServerUtilities(getActivity(), this);

        // An empty list means nothing has arrived yet, so page 0 is requested; otherwise the kept
        // rows are rebound with no request.
        if(list.isEmpty()){

            serverUtilities.getCampaignCategories(0);
                Bundle bundle = this.getArguments();
                if (bundle != null) {
                    boolean loadBanner = bundle.getBoolean("loadBanner");
                    if (loadBanner) {
                        // Both requests can be in flight together, and their replies can come in
                        // either order; the banner rows end on top either way because they are
                        // inserted at index 0.
                        serverUtilities.getBanners();
                    }
                }
        }else{
            adapter = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // The loading footer row holds no category.
                if (position >= list.size()) return;

                // Rows with a category type, such as the banner rows built below, are routed by
                // that type; a type that matches none of the three does nothing.
                if(list.get(position).getCategoryType()!=null){
                    if (list.get(position).getCategoryType().equals(BannerObj.TYPE_VIDEO)) {
                        // The two host activities offer different methods for the same navigation,
                        // so the host is checked by class; any other host gets no navigation.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).loadFragmentInSmallWithAddBackStack(new VideosCategoriesFragmentGrid());
                        } else if (getActivity() instanceof NonLogedInScreen) {
                            ((NonLogedInScreen) getActivity()).loadFragmentWithBack(new VideosCategoriesFragmentGrid());
                        }
                    }else if (list.get(position).getCategoryType().equals(BannerObj.TYPE_TV)) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).loadFragmentInSmallWithAddBackStack(new ProgramsSchedulesFragmentGrid());
                        } else if (getActivity() instanceof NonLogedInScreen) {
                            ((NonLogedInScreen) getActivity()).loadFragmentWithBack(new ProgramsSchedulesFragmentGrid());
                        }
                    }else if (list.get(position).getCategoryType().equals(BannerObj.TYPE_BIDDING)) {
                        // Bidding switches the host to tab 1 instead of opening a fragment.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).setTabSelected(1);
                        } else if (getActivity() instanceof NonLogedInScreen) {
                            ((NonLogedInScreen) getActivity()).setTabSelected(1);
                        }
                    }
                }
                else {
                    Fragment fragment = null;
                    // Users without a profile get the non-logged-in campaign list; both screens
                    // receive the category id under the key id.
                    if(CampaignApplication.profile == null)
                        fragment = new NonLogedCampaigns();
                    else
                        fragment = new CampaignListing();

                    Bundle bundle = new Bundle();
                    bundle.putInt("id", list.get(position).getId());
                    fragment.setArguments(bundle);
                    // Uses big_container rather than fragment_area, with a back stack entry so
                    // that Back returns here.
                    loadFullFragment(fragment);
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override public void onScroll(AbsListView view, int first, int count, int total) {
                // True when the last visible row is the last row, footer included; an empty list
                // (total 0) is skipped.
                if(first + count == total && total!=0) {

                    // totalcount counts the categories alone, so the banner rows are left out.
                    if(list.size() - bannersList.size()>=totalcount){
                        return;
                    }
                    if (!flag_loading) {
                        // Set before the request so that further onScroll calls during the same
                        // scroll cannot send a second one.
                        flag_loading = true;
                        showBottomProgress();
                        serverUtilities.getCampaignCategories(nextPagePosition);
                    }
                }
            }
        });
        return v;
    }
    /**
     * Replaces what fragment_area holds and records the change on the back stack under an empty
     * name.
     */
    private void loadFragment(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
    }
    public void loadFullFragment(Fragment f) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.big_container, f).commit();

    }
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType type, JsonNode jsonNode) {
        // The banners reply leaves the footer of a category page in place.
        if(type != ServerUtilities.APIRequestType.BANNERS) hideBottomProgress();
        if(type == ServerUtilities.APIRequestType.BANNERS){
            try {
                JsonNode results = jsonNode.get("result");
                ObjectMapper mapper1 = new ObjectMapper();
                // result is read as an array of banners; if it is missing, a NullPointerException
                // is raised and caught below, and the list stays unchanged.
                List<BannerObj> list = mapper1.readValue(results.toString(), new TypeReference<List<BannerObj>>() {});
                CategoriesObj TVObj = null, biddingObj = null, videoObj = null;
                for (int i = 0; i < list.size(); i++) {
                    BannerObj objBanners = list.get(i);
                    CategoriesObj obj = new CategoriesObj();

                    obj.setCategoryImage(objBanners.getLink());
                    obj.setDescription("");
                    obj.setCategoryName("");
                    obj.setCategoryType(objBanners.getType());
                    // Each type keeps only its last banner, because a later banner of the same
                    // type overwrites the earlier one.
                    if (objBanners.isTypeVideo()) {
                        videoObj = obj;
                    } else if (objBanners.isTypePrograms()) TVObj = obj;
                    else if (objBanners.isTypeBidding()) biddingObj = obj;

                    // On a first banner reply bannersList starts empty, so index i is its end and
                    // this appends in reply order.
                    bannersList.add(i, obj);
                }

                // banners go on top of the list: video, then TV, then bidding
                if (biddingObj != null) Categories.this.list.add(0, biddingObj);
                if (TVObj != null) Categories.this.list.add(0, TVObj);
                if (videoObj != null) Categories.this.list.add(0, videoObj);

                // If banners arrive before any category page, this creates the adapter, and the
                // category reply then only notifies.
                if (adapter == null) {
                    adapter = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, Categories.this.list);
                    listView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }else{
            try {
                // If total, nextpage or result.listing is missing, a NullPointerException is
                // raised and caught below; flag_loading then stays true and no more pages are
                // requested.
                totalcount = (jsonNode.get("total").asInt());

                JsonNode results = jsonNode.get("result").get("listing");

                ObjectMapper mapper = new ObjectMapper();
                // An empty nextpage leaves nextPagePosition at its previous value.
                if (!jsonNode.get("nextpage").asText().isEmpty()) {
                    nextPagePosition = (Integer.parseInt(jsonNode.get("nextpage").asText()));
                }
                List<CategoriesObj> campaignsList = mapper.readValue(results.toString(), new TypeReference<List<CategoriesObj>>() {
                });


                list.addAll(campaignsList);
                // Cleared at once, with no delay, so the next bottom scroll can request again.
                flag_loading = false;

                // totalcount counts the categories alone. For example, with total 20 and 3 banners,
                // a list of 3 banners plus 10 categories gives 10 < 20, so the footer is added.
                if (list.size() - bannersList.size() < totalcount) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                    listView.addFooterView(list_loading_footer);
                }


                // Whichever reply comes first creates the adapter over list itself; later replies
                // change that list and notify.
                if (adapter == null) {
                    adapter = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
                    listView.setAdapter(adapter);
                } else
                    adapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void OnRequestError(ServerUtilities.APIRequestType type, VolleyError volleyError) {
        // An error from either request, banners included, hides the whole list and shows the
        // Volley message in its place.
        hideBottomProgress();
        listView.setVisibility(View.GONE);
        empty.setText(volleyError.getMessage());
        empty.setVisibility(View.VISIBLE);


    }
    @Override
    public void OnLoginExpired() {

    }
    private void hideBottomProgress() {
        // Only the last footer inflated is tracked; ListView.removeFooterView returns false when
        // that view is not attached.
        if (list_loading_footer != null) {
            listView.removeFooterView(list_loading_footer);

        }
    }
    private void showBottomProgress() {
    }
}
