/*
 * Shows a paged list of campaigns to a visitor without a profile, with an ad slider in a WebView
 * above it. When the fragment has arguments and a network is active, getCountry looks up the
 * visitor's country, stores the code, loads the ad page and then asks ServerUtilities for page 0.
 * OnRequestSuccess appends each page to campaignObjList and records the next page number. The
 * scroll listener asks for that page once the list end is visible, and flag_loading keeps it to
 * one request at a time. Tapping a campaign opens the questions screen if a profile exists,
 * otherwise the login screen.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.wang.avi.AVLoadingIndicatorView;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CampaignAdapter;
import com.velnodex.b4umobile.models.CampaignObj;
import com.velnodex.b4umobile.networkUtil.IndeterminateTransparentProgressDialog;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.sample.DotsTextView;

public class NonLogedCampaigns extends Fragment implements ServerUtilities.APIRequestListener {

    private ListView listView;
    private CampaignAdapter adapter;
    ServerUtilities serverUtilities;
    private View list_loading_footer;
    private DotsTextView loading_more_animation;
    /**
     * Item count from the server's "total" field. Paging stops once campaignObjList holds this
     * many; at its initial 0 no scroll request can fire before the first page arrives.
     */
    private int totalcount = 0;
    /**
     * Holds every page loaded so far, in arrival order; a row's position is its index here because
     * the footer always comes after the last item.
     */
    List<CampaignObj> campaignObjList = new ArrayList<>();
    /**
     * Set when a next-page request starts and cleared on the shared worker thread after a
     * successful page, hence volatile.
     */
    private volatile boolean flag_loading = false;
    TextView textView;
    private int pageNo = 0;
    private IndeterminateTransparentProgressDialog progressDialog;
    private String country;
    /**
     * Category id from the arguments: 7 selects hot campaigns, -1 suppresses the first request,
     * and any other value loads that category's details.
     */
    private int id = 0;
    private LocalPreferences localPreferences;
    /**
     * Static, so one thread is shared by every instance; here it only clears flag_loading after a
     * delay.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private WebView showAdWebView;
    private LocalPreferences preferences;
    private AVLoadingIndicatorView customLoadingbar;
    private LinearLayout progressbarLayout;
    LinearLayout loading_more;
    boolean isLoadingMore = false;
    /**
     * Page number for the next scroll request, copied from the response's "nextpage"; it keeps its
     * old value when that field is empty.
     */
    private int nextPagePosition=0;
    /**
     * Last ad URL built by loadWebAd.
     */
    String url = null;


    /**
     * Loads data only when arguments are set; without them the list stays empty and no country
     * lookup happens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campaign_layout, container, false);
        listView = (ListView) view.findViewById(R.id.listView2);
        listView.setDividerHeight(0);

        serverUtilities = new ServerUtilities(getActivity(), this);

        textView = (TextView) view.findViewById(R.id.textView);
        loading_more_animation = (DotsTextView) view.findViewById(R.id.loading_more_animation);
        loading_more = (LinearLayout) view.findViewById(R.id.loading_more);

        preferences = new LocalPreferences(getActivity());

        showAdWebView = (WebView) view.findViewById(R.id.show_ad_webView);

        WebSettings webSettings = showAdWebView.getSettings();

        progressbarLayout = (LinearLayout) view.findViewById(R.id.progressbarLayout);
        customLoadingbar = (AVLoadingIndicatorView) view.findViewById(R.id.customProgressbar);

        // The client's constructor hides the WebView and starts the spinner, so the ad stays
        // hidden until its page finishes.
        showAdWebView.setWebViewClient(new AppWebViewClients());

        webSettings.setJavaScriptEnabled(true);

        localPreferences = new LocalPreferences(getActivity());

        if (getArguments() != null) {
            id = getArguments().getInt("id");
            // A view rebuilt from the back stack loads the list again from the first page.
            campaignObjList.clear();
            adapter = null;

            // With no active network nothing is requested and the list stays empty.
            if (checkInternetServices()) {
                getCountry();
            }
        }


        // Serializes the tapped CampaignObj to pretty-printed JSON and passes it on with its id
        // and price; if serialization fails, null is passed instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The loading footer row holds no campaign.
                if (i >= campaignObjList.size()) return;
                String campaignData = null;

                ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
                try {
                    campaignData = ow.writeValueAsString(campaignObjList.get(i));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    campaignData = null;
                }
                if (CampaignApplication.profile != null) {
                    loadFragment(QuestionsFragment.getInstance(campaignObjList.get(i).getId(), campaignObjList.get(i).getPrice(), campaignData));
                } else {
                    loadFragment(new LoginFragment());
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // The last row is visible when first plus visible equals total, e.g. rows 15 to 19
            // shown of 20 gives 15 + 5 == 20.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Reached the end of the list: request the next page if more items exist
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != 0) {
                    if (campaignObjList.size() >= totalcount) {
                        return;
                    }

                    if (!flag_loading) {
                        flag_loading = true;

                        showBottomProgress();
                        // Same id rule as getCountry, but starting from nextPagePosition instead
                        // of 0.
                        if (id == 7) {
                            serverUtilities.getHotCampaignsOfACountry(country, nextPagePosition);
                        } else {
                            serverUtilities.getUnPublishCategoriesDetails(country, id, nextPagePosition);
                        }
                    }
                }

            }
        });

        // Posted so the selection runs after the list has been laid out.
        listView.post(new Runnable() {

            @Override

            public void run() {
                if (isLoadingMore) {

                    listView.setSelection(campaignObjList.size() - 1);

                }
            }

        });

        return view;
    }

    /**
     * Appends language and country to the ad URL exactly as given and loads it; the WebView client
     * then handles the visibility.
     */
    public void loadWebAd(String userCountry, String lang) {
        url = "http://www.adserver.example/ads/show_slider";

        url += "?lang="+lang+"&country="+userCountry;

        showAdWebView.loadUrl(url);
    }

    /**
     * Replaces big_container and adds the change to the back stack, so Back rebuilds this
     * fragment's view and starts loading again.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }


    /**
     * Reads "result.listing", "total" and "nextpage" from the response and maps the listing to
     * CampaignObj items, which are appended to the shared list. A missing key raises
     * NullPointerException, which is caught, so that page is dropped.
     */
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode jsonObject) {
        // The previous page's footer is removed first, so at most one footer is added per
        // response.
        hideBottomProgress();
        try {
            JsonNode jsonNode = jsonObject.get("result").get("listing");
            ObjectMapper mapper = new ObjectMapper();
            totalcount = jsonObject.get("total").asInt();
            String pageLinks = jsonObject.get("pageLinks").toString();
            if (!jsonObject.get("nextpage").asText().isEmpty()) {
                nextPagePosition = Integer.parseInt(jsonObject.get("nextpage").asText());
            }
            List<CampaignObj> objs = mapper.readValue(jsonNode.toString(), new TypeReference<List<CampaignObj>>() {
            });

            campaignObjList.addAll(objs);
            // The footer is added only while items remain, e.g. total 25 with 20 loaded adds it,
            // and at 25 it is not added.
            if (campaignObjList.size() < totalcount) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                listView.addFooterView(list_loading_footer);
            }
            // The first page creates the adapter over campaignObjList itself; later pages grow the
            // same list in place, so a notify is enough.
            if (adapter == null) {
                adapter = new CampaignAdapter(getActivity(), campaignObjList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Requests stay blocked for one second after a page arrives, so the scroll callbacks
            // fired while the new rows are laid out start no request.
            final Runnable r = new Runnable() {
                public void run() {
                    flag_loading = false;
                }
            };
            worker.schedule(r, 1, TimeUnit.SECONDS);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and shows textView in its place.
     */
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {

        hideBottomProgress();
        listView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnLoginExpired() {

    }

    private void showBottomProgress() {
    }

    /**
     * Removes the most recent footer if one was created; the reference is kept after removal.
     */
    private void hideBottomProgress() {

        if (list_loading_footer != null) {
            listView.removeFooterView(list_loading_footer);
        }
    }


    /**
     * Shows a progress dialog and sends a GET to the country service on a new Volley queue. On
     * success it stores "country.code", loads the ad with the saved language and country, and
     * requests page 0 of the list.
     */
    private void getCountry() {
        progressDialog = IndeterminateTransparentProgressDialog.show(getActivity(), true, false);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest myReq = new StringRequest(Request.Method.GET,
                Utility.GET_MY_COUNTRY_API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Returns only when the activity is finishing; in other cases the
                            // response is still processed.
                            if (isAdded() && getActivity() != null && getActivity().isFinishing()) {
                                // The activity is finishing. There is nothing to do.
                                return;
                            }


                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }

                            JSONObject jsonObject = new JSONObject(response);


                            country = jsonObject.getJSONObject("country").getString("code");

                            localPreferences.setNoneLogedinUserCountry(country);


                           String AppLanguage = preferences.getAppLanguage();
                            // Reads back the code just stored, so the ad gets the same country as
                            // the list request.
                            String usercountry = preferences.getNonLogedinUserCountry();

                            loadWebAd(usercountry, AppLanguage);


                            // An id of -1 sets the country and ad but makes no list request.
                            if (id == 7) {
                                serverUtilities.getHotCampaignsOfACountry(country, 0);
                            } else if (id != -1) {
                                serverUtilities.getUnPublishCategoriesDetails(country, id, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null && getActivity().isFinishing()) {
                            // The activity is finishing. There is nothing to do.
                            return;
                        }

                        // Guards getResources below, which needs an attached fragment.
                        if (!isAdded() || getActivity() == null) {
                            // The fragment has been removed. There is nothing to do.
                            return;
                        }
                        hideBottomProgress();

                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        serverUtilities.showDefaultErrorPopup(getResources().getString(R.string.internet_dialog_page));
                    }
                });
        requestQueue.add(myReq);
    }

    /**
     * Returns true whenever an active network is reported, without checking that it reaches the
     * internet.
     */
    public boolean checkInternetServices() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps the ad hidden behind a spinner until its page finishes, and opens tapped links outside
     * the WebView.
     */
    public class AppWebViewClients extends WebViewClient {
        public AppWebViewClients() {
            showAdWebView.setVisibility(View.GONE);
            customLoadingbar.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            //Open links in browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PackageManager manager = getActivity().getPackageManager();

            try {
                // The intent is started only if some activity can handle it; returning true stops
                // the WebView from navigating, so the slider page stays loaded.
                if (browserIntent.resolveActivity(manager) != null) {
                    startActivity(browserIntent);
                }
            } catch (Exception e) {


            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the WebView and hides the spinner and its layout once the ad page has
            // loaded.
            super.onPageFinished(view, url);
            customLoadingbar.hide();
            progressbarLayout.setVisibility(View.GONE);
            showAdWebView.setVisibility(View.VISIBLE);

        }
    }


}
