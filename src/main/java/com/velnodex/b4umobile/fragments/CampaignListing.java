/*
 * Lists the campaigns of one category page by page under a web ad strip. onCreateView loads the ad
 * and, when the arguments carry an id other than -1, requests page 0. Each OnRequestSuccess
 * appends a page to campaignObjList, feeds the adapter and adds a loading footer while more
 * remain. Scrolling to the bottom requests nextPagePosition, gated by flag_loading, which the
 * worker thread clears one second after each page. Tapping a row stores the campaign in the
 * SocialMediaModel singleton and opens the questions, detail or login screen.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.wang.avi.AVLoadingIndicatorView;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CampaignAdapter;
import com.velnodex.b4umobile.models.CampaignObj;
import com.velnodex.b4umobile.models.JoinedCampaign;
import com.velnodex.b4umobile.models.SocialMediaModel;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.tajchert.sample.DotsTextView;

public class CampaignListing extends Fragment implements ServerUtilities.APIRequestListener  {
    /**
     * One scheduler thread is shared by every instance and is used to clear flag_loading after a
     * delay; being static, it outlives each fragment.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private ListView listView;
    ServerUtilities serverUtilities;
    private CampaignAdapter adapter;
    public Boolean isCampaignJoined = false;
    TextView textView;
    LocalPreferences preferences;
    List<CampaignObj> campaignObjList = new ArrayList<CampaignObj>();
    List<JoinedCampaign> joinedList;
    private WebView showAdWebView;
    /**
     * Starts true so scrolling cannot request a page before the first response arrives. The flag
     * is cleared one second after each page is applied, on the worker thread.
     */
    private volatile boolean flag_loading = true;
    /**
     * Page index for the next scroll request; each reply's nextpage value replaces it, and an
     * empty value leaves it unchanged.
     */
    private int nextPagePosition = 1;
    DotsTextView loading_more_animation;
    LinearLayout loading_more;
    private View list_loading_footer;
    /**
     * Category id from the arguments. With -1 the current list is shown without a request; with no
     * arguments it stays 0 and nothing is requested.
     */
    private int id=0;
    private LinearLayout progressbarLayout;
    private AVLoadingIndicatorView customLoadingbar;
    /**
     * Total campaign count from the last reply; while campaignObjList is shorter, scrolling may
     * load more and a footer row is shown.
     */
    private int totalcount=0;
    String url = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.campaign_layout, container, false);
        listView = (ListView) v.findViewById(R.id.listView2);
        showAdWebView = (WebView) v.findViewById(R.id.show_ad_webView);
        progressbarLayout=(LinearLayout) v.findViewById(R.id.progressbarLayout);
        customLoadingbar=(AVLoadingIndicatorView) v.findViewById(R.id.customProgressbar);
        showAdWebView.setWebViewClient(new AppWebViewClients());
        WebSettings webSettings = showAdWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        listView.setDividerHeight(0);

        preferences= new LocalPreferences(getActivity());
        serverUtilities = new ServerUtilities(getActivity(), this);
        textView  = (TextView) v.findViewById(R.id.textView);
        loading_more_animation   = (DotsTextView) v.findViewById(R.id.loading_more_animation);

        loading_more = (LinearLayout) v.findViewById(R.id.loading_more);
         joinedList = new ArrayList<>();
        String country = preferences.getLogedinUserCountry();
        String langauge = preferences.getAppLanguage();
        // The ad request is built from the stored country and language of the signed-in user.
        loadWebAd(country,langauge);

        if (getArguments() != null) {
            id = getArguments().getInt("id");

            if(id != -1){
                // A view rebuilt from the back stack loads the list again from the first page.
                campaignObjList.clear();
                adapter = null;
                // The first page is requested as 0; later pages use the index the server returns
                // as nextpage.
                serverUtilities.getLoginedCampaignListing(id,0);

            }else if(campaignObjList!=null){
                // Rebinds whatever campaignObjList already holds, with no request; this adapter is
                // a local, so the adapter field is not set here.
                CampaignAdapter adapter = new CampaignAdapter(getActivity(), campaignObjList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loading footer row holds no campaign.
                if (position >= campaignObjList.size()) return;
                String loginKey = preferences.getUser().getLoginkey();

                int campaignId = campaignObjList.get(position).getId();
                String campaignImageUrl = campaignObjList.get(position).getCampaignImage();
                String price_show = campaignObjList.get(position).getPrice_show();
                SocialMediaModel.getInstance().setCampaignImageUrl(campaignImageUrl);
                SocialMediaModel.getInstance().setCampaignId(String.valueOf(campaignId));
                SocialMediaModel.getInstance().setPriceShow(price_show);
                joinedList = preferences.getJoinedCampaignList(loginKey);
                isCampaignJoined = false;
                // Linear search over the joined campaigns; a match on id sets the flag and the
                // loop keeps going, so duplicate entries change nothing.
                for (int i = 0; i < joinedList.size(); i++) {
                    JoinedCampaign campaign = joinedList.get(i);
                    if (campaign.getJoinedCampaignId() == campaignId) {
                        isCampaignJoined = true;
                    }
                }

                String campaignData;
                // The whole campaign is pretty-printed as JSON for QuestionsFragment; if
                // serialization fails, null is passed instead.
                ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
                try {
                     campaignData = ow.writeValueAsString(campaignObjList.get(position));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    campaignData = null;
                }
                // With no profile, a tap opens the login screen whatever the joined state.
                if(CampaignApplication.profile!=null) {
                    if (isCampaignJoined) {
                        Fragment fragment  = QuestionsFragment.getInstance(campaignObjList.get(position).getId(), campaignObjList.get(position).getPrice_show(),campaignData);

                        loadFragment(fragment);

                    } else {
                        Bundle bundle = new Bundle();
                        // The id goes in as a string, and data is left null for the detail page.
                        bundle.putString("id", ""+campaignObjList.get(position).getId());
                        bundle.putString("price", campaignObjList.get(position).getPrice_show());
                        bundle.putString("data", null);
                        Fragment fragment = new DetailPageFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment);
                    }
                }else
                    loadFragment(new LoginFragment());

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                // True when the last visible row is the last row, footer included. For example,
                // first 5 with count 5 and total 10 is the bottom; total 0 is an empty list and is
                // skipped.
                if (first + count == total && total != 0) {
                    // Stops once the list holds totalcount campaigns; with totalcount 25 and 20
                    // loaded, a request is still allowed.
                    if (campaignObjList.size() >= totalcount) {
                        return;
                    }
                    if (!flag_loading) {
                        // Set before the request so that repeated onScroll calls during one scroll
                        // send only one request.
                        flag_loading = true;
                        showBottomProgress();
                        serverUtilities.getLoginedCampaignListing(id, nextPagePosition);
                    }
                }
            }
        });
        return v;
    }
    public class AppWebViewClients extends WebViewClient {
        public AppWebViewClients( ) {
            // Runs when the client is created in onCreateView, so the ad stays hidden behind the
            // spinner until its page finishes.
            showAdWebView.setVisibility(View.GONE);
            customLoadingbar.show();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link tapped in the ad opens outside the app through an ACTION_VIEW intent;
            // returning true stops the WebView from loading it itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            customLoadingbar.hide();
            progressbarLayout.setVisibility(View.GONE);
            showAdWebView.setVisibility(View.VISIBLE);
        }
    }
    public void loadWebAd(String country,String language){
        url="https://www.mediaportal.example/ads/show_slider";
        url = url +"?lang=" + language + "&country=" + country;
        showAdWebView.loadUrl(url);
    }

    private void loadFragment(Fragment fragment) {

        ((MainActivity) getActivity()).loadFullFragment(fragment, true, false);
    }
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType type, JsonNode jsonNode) {
        try {
            // Removes the footer added for the previous page before the list grows; a new one is
            // added below if more remain.
            hideBottomProgress();
            JsonNode results = jsonNode.get("result").get("listing");

            ObjectMapper mapper = new ObjectMapper();

           // If total, nextpage or result.listing is missing, a NullPointerException is raised and
           // caught below, and the list stays as it was.
           totalcount = (jsonNode.get("total").asInt());
            if (!jsonNode.get("nextpage").asText().isEmpty()) {
                nextPagePosition = (Integer.parseInt(jsonNode.get("nextpage").asText()));
            }

                List<CampaignObj> list = mapper.readValue(results.toString(), new TypeReference<List<CampaignObj>>() {
                });


                campaignObjList.addAll(list);

            // For example, with total 25 and 20 campaigns now held, 20 < 25, so a footer row is
            // shown and scrolling can fetch more.
            if (campaignObjList.size() < totalcount) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                listView.addFooterView(list_loading_footer);
            }


            // The first reply creates the adapter over campaignObjList itself; later replies
            // change that same list and only notify.
            if (adapter == null) {
                adapter = new CampaignAdapter(getActivity(), campaignObjList);
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();


                // allow the next page to be requested after a short delay
                Runnable task = new Runnable() {
                    public void run() {
                        flag_loading = false;

                    }
                };
                // flag_loading stays true for one second after each page, which spaces out scroll
                // requests. If parsing fails above, the flag is not cleared and no further pages
                // are requested.
                worker.schedule(task, 1, TimeUnit.SECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType type, VolleyError volleyError) {
        // On a failed request the list is hidden and textView is shown in its place.
        listView.setVisibility(View.GONE);
        hideBottomProgress();
        textView.setVisibility(View.VISIBLE);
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
