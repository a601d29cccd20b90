package com.velnodex.b4umobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnodex.b4umobile.fragments.PackageFragment;
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;

/**
 * Card ("nexus") purchase of a credit package (extras "keyAm" price, "id" package id): the backend's payment
 * page in a WebView. The page ends on NEXUS_SUCCESS once paid; the package list then refreshes the header, and
 * goes back to the question that waited for credit, through the static fields the other screens set.
 */
public class PurchaseActivity extends AppCompatActivity {

    public static String price;
    public static int questionID;
    public static boolean isReloadToQuestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(JsonNodeRequest.NEXUS_SUCCESS)) {
                    PackageFragment.isNeedToUpdate = true;
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(JsonNodeRequest.BASE_URL + "nexxus?amount=" + getIntent().getStringExtra("keyAm")
                + "&package_id=" + getIntent().getStringExtra("id") + "&key=" + CampaignApplication._user.getLoginkey());
    }
}
