/*
 * Shows the reverse-bidding listing with an ad WebView above it. onCreateView binds the views,
 * sets a MainActivity flag, starts the ad page load and then requests the bidding list. The reply
 * comes back through the APIRequestListener callbacks, which close the progress dialog and either
 * fill the list or show the empty text. mBiddings is the same object the adapter holds, so it is
 * refilled in place and the adapter is notified. The ad WebView stays hidden behind a loading
 * indicator until a page finishes, and links opened from it go to an outside activity through
 * ACTION_VIEW.
 */
package com.velnodex.b4umobile.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.wang.avi.AVLoadingIndicatorView
import com.velnodex.b4umobile.LocalPreferences
import com.velnodex.b4umobile.MainActivity
import com.velnodex.b4umobile.R
import com.velnodex.b4umobile.adapters.ReverseBiddingAdapter
import com.velnodex.b4umobile.models.BiddingObj
import com.velnodex.b4umobile.networkUtil.IndeterminateTransparentProgressDialog
import com.velnodex.b4umobile.networkUtil.ServerUtilities

import java.io.IOException
import java.util.ArrayList

class ReverseBiddingListing : Fragment(), ServerUtilities.APIRequestListener {
    /**
     * Created once and never replaced, because the adapter keeps this same reference.
     */
    private val mBiddings: ArrayList<BiddingObj> = ArrayList<BiddingObj>()
    private var mEmptyText: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: ReverseBiddingAdapter? = null
    private var mServerUtilities: ServerUtilities? = null
    private var progressDialog: IndeterminateTransparentProgressDialog? = null

    private var showAdWebView: WebView? = null
    internal var preferences: LocalPreferences? = null
    internal var url: String? = null
    private var progressbarLayout: LinearLayout? = null
    private var customLoadingbar: AVLoadingIndicatorView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v: View = inflater.inflate(R.layout.reverse_bidding_listing, container, false)

        // Stays true while this view exists and is cleared again in onDestroyView.
        MainActivity.isReverseBiddingShowing = true



        mRecyclerView = v.findViewById<View>(R.id.recyclerViewReverseBidding) as RecyclerView
        mEmptyText = v.findViewById<View>(R.id.empty) as TextView
        preferences = LocalPreferences(activity)

        showAdWebView = v.findViewById<View>(R.id.show_ad_webView) as WebView
        // Building AppWebViewClients runs its init, which hides the WebView and starts the
        // indicator before any URL loads.
        showAdWebView?.setWebViewClient(AppWebViewClients())


        val webSettings: WebSettings? = showAdWebView?.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.defaultTextEncodingName = "utf-8"

        customLoadingbar = v.findViewById<View>(R.id.customProgressbar) as AVLoadingIndicatorView
        progressbarLayout = v.findViewById<View>(R.id.progressbarLayout) as LinearLayout

        // The saved country and language pick which ad page is requested.
        val country = preferences!!.logedinUserCountry
        val language = preferences!!.appLanguage
        loadWebAd(country, language)


        mLoadBiddings()

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MainActivity.isReverseBiddingShowing = false
    }

    private fun mLoadBiddings() {
        // Each listener callback cancels this dialog, so it closes on success, error or expired
        // login.
        progressDialog = IndeterminateTransparentProgressDialog.show(activity, true, false)

        mServerUtilities = ServerUtilities(activity, this@ReverseBiddingListing)
        if (mServerUtilities != null) {
            // The result arrives later through OnRequestSuccess, OnRequestError or OnLoginExpired.
            mServerUtilities!!.getBiddingList(1)
        }
    }

    /**
     * The request type is not checked, so every success is parsed as the bidding list.
     */
    override fun OnRequestSuccess(type: ServerUtilities.APIRequestType?, response: JsonNode?) {
        //Disabling loading dialog
        try {
            progressDialog?.cancel()

            // A null response closes the dialog and leaves the views as they were.
            if (response != null) {
                // If result is missing, the next get throws NullPointerException, which is caught
                // below, and the old rows stay on screen.
                val result = response.get("result")
                val node: JsonNode = result.get("listing")
                // The listing node is turned back into text and parsed as List<BiddingObj>. The
                // cast to ArrayList holds because Jackson builds ArrayList for List targets.
                val biddingList: ArrayList<BiddingObj> = ObjectMapper().readValue(node.toString(), BiddingListTypeReference()) as ArrayList<BiddingObj>
                // Clearing and refilling keeps the adapter's reference valid instead of handing it
                // a new list.
                mBiddings.clear()
                mBiddings.addAll(biddingList)
                mDisplayBiddings()

                // For example, an empty listing array shows the empty text and hides the
                // RecyclerView.
                if(mBiddings.isEmpty()){
                    mEmptyText?.visibility = View.VISIBLE
                    mRecyclerView?.visibility = View.GONE
                }else{
                    mRecyclerView?.visibility = View.VISIBLE
                    mEmptyText?.visibility = View.GONE
                }

            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }

    fun loadWebAd(country: String, language: String) {
        url = "http://www.ads-host.example/ads/show_slider"
        // For language "en" and country "IN" the query becomes ?lang=en&country=IN.
        url += "?lang=" + language + "&country=" + country

        if (showAdWebView != null) {
            showAdWebView?.loadUrl(url!!)
        }

    }

    /**
     * An inner class, so it can reach the fragment's WebView, indicator and progress layout.
     */
    inner class AppWebViewClients : WebViewClient() {


        init {
            showAdWebView?.setVisibility(View.GONE)
            customLoadingbar?.show()
        }

        /**
         * Handles navigations started by the page, such as link taps. They open in an outside
         * activity, and returning true stops the WebView from loading them itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)

            return true
        }

        /**
         * Each finished page hides the loading views and shows the ad.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            customLoadingbar?.hide()
            progressbarLayout?.visibility = View.GONE
            showAdWebView?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Any error shows the empty text and hides the list, even if rows were shown before.
     */
    override fun OnRequestError(type: ServerUtilities.APIRequestType?, error: VolleyError?) {
        progressDialog?.cancel()

        mEmptyText?.visibility = View.VISIBLE
        mRecyclerView?.visibility = View.GONE
    }

    /**
     * Only closes the dialog; the views are left unchanged.
     */
    override fun OnLoginExpired() {
        progressDialog?.cancel()
    }

    private fun mDisplayBiddings() {
        // The adapter is created on the first data, and only while the fragment has an activity;
        // later calls reuse it.
        if (mRecyclerView?.adapter == null && activity != null) {
            mAdapter = ReverseBiddingAdapter(activity as FragmentActivity, mBiddings)
            mRecyclerView?.layoutManager = LinearLayoutManager(activity)
            mRecyclerView?.adapter = mAdapter
        }
        // Runs both after first creation and on refresh, so the list always redraws with the
        // current rows.
        mAdapter?.notifyDataSetChanged()
    }

}
