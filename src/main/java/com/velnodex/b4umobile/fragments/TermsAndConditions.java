/*
 * Shows a terms page: onCreateView requests it through ServerUtilities, and OnRequestSuccess
 * writes the returned title into the TextView and loads the returned content into the WebView as a
 * URL. A failed request shows ServerUtilities' default error popup.
 */
package com.velnodex.b4umobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.util.List;

public class TermsAndConditions extends Fragment implements ServerUtilities.APIRequestListener{
    private WebView webView;
    private ListView listView;
    private TextView title;
    private ServerUtilities serverUtilities;
    List<CategoriesObj> list;

    public TermsAndConditions() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.about_us_layout, container, false);
        title                           =  (TextView)    view.findViewById(R.id.title);
        webView                         =  (WebView)     view.findViewById(R.id.webView);


        serverUtilities = new ServerUtilities(getActivity(), this);
        // The reply comes back asynchronously through OnRequestSuccess or OnRequestError.
        serverUtilities.getTermsAndConditions();


        return view;
    }




    /**
     * Replaces fragment_area, not big_container as the other fragments do, and adds the change to
     * the back stack.
     */
    private void   loadFragment(Fragment fr){
        FragmentTransaction fragmentTransaction =   getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.fragment_area, fr).commit();

    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType _type, JsonNode response) {

        try{
            // Any exception, such as a NullPointerException from a missing key, is swallowed, so
            // the title and page simply stay empty.
            String pageContent = response.get("result").get("page_contents_andorid").asText();
            String page_title = response.get("result").get("page_title").asText();

            title.setText(page_title);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // page_contents_andorid is treated as an address and loaded with loadUrl, not rendered
            // as an HTML string.
            webView.loadUrl(pageContent);

        }
        catch (Exception e){}


    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType _type, VolleyError error) {
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }
}
