/*
 * Shows a page fetched from the server. On creation it asks ServerUtilities for the about-us data,
 * and when the JSON reply reaches the listener callbacks it sets the title text and points the
 * WebView at the address the reply carries. A failed request shows the default error popup.
 */
package com.velnodex.b4umobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class AboutUs extends Fragment implements ServerUtilities.APIRequestListener {


    WebView  webView;
    List<CategoriesObj> list;
    private TextView title;
    private ListView listView;
    private ServerUtilities serverUtilities;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_us_layout, container, false);
        // Raises the static isComeFromSetting flag on SettingFragment each time this view is
        // built.
        SettingFragment.isComeFromSetting=true;
        webView = (WebView) v.findViewById(R.id.webView);
        title = (TextView) v.findViewById(R.id.title);
        serverUtilities = new ServerUtilities(getActivity(), this);
        // The request is asynchronous, so the views are found first; the reply comes back to
        // OnRequestSuccess or OnRequestError below.
        serverUtilities.getAboutUS();
        return v;
    }



    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType apiRequestType, JsonNode jsonNode) {
        try {
            // The page_contents_andorid value is used as a URL, not as HTML, because it is passed
            // to loadUrl below. A missing key makes get return null, and the resulting exception
            // is caught, which leaves the title and page empty.
            String page_cont =jsonNode.get("result").get("page_contents_andorid").asText();
            title.setText(jsonNode.get("result").get("page_title").asText());


            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(page_cont);
         } catch (Exception e) {

        }
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType apiRequestType, VolleyError volleyError) {
        serverUtilities.showDefaultErrorPopup(volleyError.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }

}
