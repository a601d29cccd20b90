/*
 * Shows the contact page inside a WebView. As soon as the view is built, it asks ServerUtilities
 * for the link, and OnRequestSuccess loads the URL found at result.page_contact with JavaScript
 * enabled. A failed request shows the default error popup through the same ServerUtilities
 * instance.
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

public class ContactUS extends Fragment implements ServerUtilities.APIRequestListener{

    private WebView webView;
    private ServerUtilities serverUtilities;
    private ListView listView;
    List<CategoriesObj> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.about_us_layout, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(getResources().getString(R.string.contact_us_page_title));
        webView = (WebView) rootView.findViewById(R.id.webView);
        serverUtilities = new ServerUtilities(getActivity(), this);
        // The response comes back through OnRequestSuccess or OnRequestError, and both use webView
        // or serverUtilities as set just above.
        serverUtilities.getConcatLink();

        return rootView;
    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.fragment_area, fragment).commit();

    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode result) {
        // If "result" or "page_contact" is absent, the exception is caught and ignored, so the
        // WebView stays empty and no error is shown.
        try {
            String link = result.get("result").get("page_contact").asText();

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl(link);

        } catch (Exception e) {
        }
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }
}
