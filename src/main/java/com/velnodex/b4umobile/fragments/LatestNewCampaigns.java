/*
 * Shows a paged list of campaigns under a web ad banner, and opens a campaign's questions, or the
 * login screen when there is no profile. A logged-in profile loads the ad with the stored country
 * and asks for page 0 at once. Without a profile, the country is fetched first and both steps run
 * in that response. Reaching the list's end asks for `nextPagePosition` while `flag_loading` is
 * false. `OnRequestSuccess` appends each page to the shared `campaignObjList`, adds a loading
 * footer while more remain, and clears `flag_loading` one second later on a background thread.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Context;
import android.content.Intent;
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

public class LatestNewCampaigns  extends Fragment implements ServerUtilities.APIRequestListener {

    /**
     * One static single-thread scheduler is shared by every instance; here it only resets
     * `flag_loading` after a delay.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    ServerUtilities serverUtilities;
    TextView textView;
    private ListView listView;
    private CampaignAdapter adapter;
    private View list_loading_footer;
    /**
     * Server-reported total, 0 until the first page arrives; with an empty list, 0 >= 0 makes the
     * scroll handler return, so no paging starts before the first response.
     */
    private int totalcount=0;
    /**
     * Page number for the next scroll request; overwritten from the response's "nextpage" only
     * when that field is non-empty.
     */
    private int nextPagePosition=1;
    List<CampaignObj> campaignObjList=new ArrayList<>();
    /**
     * Volatile because the scheduler thread writes it while the UI thread reads it in `onScroll`.
     */
    private volatile boolean flag_loading = false;
    boolean isLoadingMore = false;
    private int id;
    private IndeterminateTransparentProgressDialog progressDialog;
    /**
     * Detected country code, empty until the `getCountry` response; used for paging when there is
     * no profile.
     */
    private String country="";
    private LinearLayout progressbarLayout;
    private AVLoadingIndicatorView customLoadingbar;
    private WebView showAdWebView;
    LocalPreferences localPreferences;
    String url=null;
    DotsTextView loading_more_animation;
    LinearLayout loading_more;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.campaign_layout,container,false);
        listView = (ListView) view.findViewById(R.id.listView2);
        listView.setDividerHeight(0);
        serverUtilities =new ServerUtilities(getActivity(),this);
        textView=(TextView)view.findViewById(R.id.textView);
        progressbarLayout = (LinearLayout) view.findViewById(R.id.progressbarLayout);
        customLoadingbar = (AVLoadingIndicatorView) view.findViewById(R.id.customProgressbar);
        showAdWebView=(WebView)view.findViewById(R.id.show_ad_webView);
        WebSettings webSettings = showAdWebView.getSettings();
        showAdWebView.setWebViewClient(new AppWebViewClients());
        // The ad page is loaded with JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);
        localPreferences = new LocalPreferences(getActivity());
        loading_more_animation = (DotsTextView) view.findViewById(R.id.loading_more_animation);
        loading_more = (LinearLayout) view.findViewById(R.id.loading_more);
        // A view rebuilt from the back stack loads the list again from the first page.
        campaignObjList.clear();
        // Nulling the adapter makes the next response build a new one for this freshly inflated
        // ListView, not reuse one bound to an old view.
        adapter = null;
        if (CampaignApplication.profile != null) {

            loadWebAd(localPreferences.getLogedinUserCountry(),localPreferences.getAppLanguage());
            // Page 0 for a logged-in profile; later pages use the server's "nextpage" value.
            serverUtilities.getLatestCampaigns(0);
        } else {
            // Ad and first page wait for the country lookup, which does nothing when there is no
            // active network.
            getCountry();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The loading footer row holds no campaign.
                if (i >= campaignObjList.size()) return;

                // The clicked campaign is passed on as pretty-printed JSON; if serialising fails,
                // null is passed instead.
                ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
                String campaingObjJson = null;
                try {
                    campaingObjJson = objectWriter.writeValueAsString(campaignObjList.get(i));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                if (CampaignApplication.profile != null) {
                    loadFragment(QuestionsFragment.getInstance(campaignObjList.get(i).getId(), campaignObjList.get(i).getPrice(),campaingObjJson));
                } else loadFragment(new LoginFragment());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last row is visible, e.g. first 5 + visible 5 == total 10; the
                // footer row counts in `totalItemCount`.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // Every campaign the server reported is already loaded, so no request is made.
                    if (campaignObjList.size()>=totalcount) {
                        return;
                    }

                    // `onScroll` fires many times while the end stays visible; the flag lets only
                    // one page request through until the delayed reset.
                    if (!flag_loading) {

                        showBottomProgress();
                        flag_loading = true;
                        if (CampaignApplication.profile == null ) {
                            // Without a profile, pages are asked for by the detected country.
                            serverUtilities.getLatestCampaigns(country,nextPagePosition);
                        } else {
                            serverUtilities.getLatestCampaigns(nextPagePosition);
                        }
                    }
                }


            }
        });

        return view;
    }
    /**
     * Builds the ad URL with "lang" and "country" query parameters, which `Uri.Builder` encodes,
     * and loads it into the banner WebView.
     */
    public void loadWebAd(String cuntry,String lang){
        url="http://www.ads.example/ads/show_slider";
        url = Uri.parse(url).buildUpon()
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("country", cuntry)
                .build().toString();

        showAdWebView.loadUrl(url);
    }

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The replaced screen goes on the back stack, so Back returns to this list.
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode responce) {
        // Removes the last footer first, so the check below leaves at most one footer attached.
        hideBottomProgress();
        JsonNode tree = null;
        try {
            // The response needs "result"."listing", "total" and "nextpage"; a missing key throws
            // NullPointerException, caught below, which also skips the scheduled flag reset.
            tree = responce.get("result").get("listing");

            ObjectMapper mapper = new ObjectMapper();
            totalcount = responce.get("total").asInt();

            if(!responce.get("nextpage").asText().isEmpty())
                nextPagePosition= Integer.parseInt(responce.get("nextpage").asText());

            // The listing array is mapped into campaign objects and appended, so the list grows
            // page by page.
            List<CampaignObj> list = mapper.readValue(tree.toString(), new TypeReference<List<CampaignObj>>(){});
            campaignObjList.addAll(list);
            // A footer is added only while items remain, e.g. total 25 with 10 loaded.
            if(campaignObjList.size()<totalcount){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                list_loading_footer = inflater.inflate(R.layout.list_loading_footer, null, false);
                listView.addFooterView(list_loading_footer);
            }
            // The first page creates the adapter over `campaignObjList`; later pages change that
            // same list, so a data-changed notice is enough.
            if (adapter == null) {
                adapter = new CampaignAdapter(getActivity(),campaignObjList);
                listView.setAdapter(adapter);
            } else {adapter.notifyDataSetChanged();
            }

            final Runnable r = new Runnable() {
                public void run() {
                    flag_loading = false;

                }
            };
            // Paging stays blocked for one second after each page, which keeps repeated scroll
            // events from firing the next request at once.
            worker.schedule(r, 1, TimeUnit.SECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnLoginExpired() {

    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError volleyError) {
        hideBottomProgress();
        // Any request error hides the list and shows the message view instead.
        listView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true whenever an active network entry exists; its connected state is not checked.
     */
    public boolean checkInternetServices() {

        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Looks up the device's country with a Volley GET behind a progress dialog, then loads the ad
     * and asks for page 0 for that country.
     */
    private void getCountry() {

        if (!checkInternetServices())
            return;

        progressDialog = IndeterminateTransparentProgressDialog.show(
                getActivity(), true, false);
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = Utility.GET_MY_COUNTRY_API_URL;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A finishing activity gets no UI updates from this late response.
                            if (getActivity() != null && getActivity().isFinishing())
                                return;
                            if (progressDialog != null)
                                progressDialog.cancel();

                            JSONObject jsonObject = new JSONObject(response);
                            // The response is read as an object whose "country" object holds a
                            // "code" string.
                            country = jsonObject.getJSONObject("country").getString("code");

                            // The code is stored for users who are not logged in, and the ad reads
                            // it back from there.
                            localPreferences.setNoneLogedinUserCountry(country);
                            String cuntry=localPreferences.getNonLogedinUserCountry();
                            String language=localPreferences.getAppLanguage();
                            loadWebAd(cuntry,language);
                            // First page for this country; later pages come from `onScroll` with
                            // the same country.
                            serverUtilities.getLatestCampaigns(country,0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null && getActivity().isFinishing())
                    return;
                // On failure the dots animation is hidden and a default connection error popup is
                // shown.
                loading_more_animation.setVisibility(View.GONE);

                serverUtilities.showDefaultErrorPopup(getResources().getString(R.string.internet_dialog_page));
                if (progressDialog != null)
                    progressDialog.cancel();

            }
        });
        requestQueue.add(getRequest);
    }

    private void hideBottomProgress() {
        if (list_loading_footer!=null)
            listView.removeFooterView(list_loading_footer);

    }

    /**
     * Left empty; the footer is added in `OnRequestSuccess` instead.
     */
    private void showBottomProgress() {

    }

    /**
     * Keeps the banner hidden behind a loading indicator until the page finishes, and opens every
     * link the page follows outside the app.
     */
    public class AppWebViewClients extends WebViewClient {

        /**
         * Uses `showAdWebView` and `customLoadingbar`, so it has to be built after both views are
         * found in `onCreateView`.
         */
        public AppWebViewClients() {

            showAdWebView.setVisibility(View.GONE);
            customLoadingbar.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                // Returning true stops the WebView from loading the link itself, since an external
                // view intent already handles it.
                return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Once the page finishes, the indicator and its layout are hidden and the banner is
            // shown.
            customLoadingbar.hide();
            progressbarLayout.setVisibility(View.GONE);
            showAdWebView.setVisibility(View.VISIBLE);
        }
    }


}
