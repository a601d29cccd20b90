/*
 * Builds form-parameter maps for the app's server endpoints, wraps each in a JSON or multipart
 * request, and hands it to the request queue held by the CampaignApplication instance. Each public
 * request method fills a HashMap, usually with a "language" value from getLangauage and often a
 * login key, then passes it through request_on_server and one of the queueing methods. Those
 * methods check connectivity and may show the shared progress dialog first. Results return through
 * APIRequestListener, tagged with the APIRequestType the caller chose, after that dialog is
 * hidden. Errors whose message carries the ":::::" separator take a session-expiry path instead.
 * That path shows at most one alert at a time, sets the static loginExpired flag and
 * BoolSessionCheck state, and calls OnLoginExpired.
 */
package com.velnodex.b4umobile.networkUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.BoolSessionCheck;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.NonLogedInScreen;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.Profile;
import com.velnodex.b4umobile.models.SignupModel;
import com.velnodex.b4umobile.models.SocialMediaModel;
import com.velnodex.b4umobile.models.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance serves one activity, which supplies preferences, dialogs, the connectivity service
 * and the application context. The progress dialog and listener belong to the instance, while the
 * public static loginExpired flag is shared by all instances: every constructor sets it false, and
 * the session-expiry path sets it true.
 */
public class ServerUtilities
{
    //region Members

    public static boolean loginExpired = false;
    public static final int REQUEST_INTERNET = 100;
    public static final int REQUEST_DEFAULT_ERROR = 102;

    /**
     * The caller's value travels with the request and comes back unchanged in OnRequestSuccess or
     * OnRequestError, so one listener can dispatch on it. Many calls share DEFAULT, and the
     * credit-history calls share PROFILE_GET with getaProfile, so a listener using one instance
     * for several of these cannot tell them apart by type alone.
     */
    public enum APIRequestType
    {
        DEFAULT,COUNTRIES_LIST,PROFILE_GET,SAVE_PROFILE,ANSWER_SUBMITTED,CAMPAIGN_DETAIL,UBDATE_USER,
        RESEND_VERIFICATION_SMS,REQUEST_EMAIL_VERIFICATION,FAVORITECAMPAIGN_VIEWED,SAVE_BONUS,SAVE_PAYMENT,SAVE_SKIP,BANNERS,SUBMIT_BID,BID_DETAIL;
    }
    /**
     * Needed for LocalPreferences, AlertDialogs, ConnectivityManager and getApplicationContext;
     * its application context must be a CampaignApplication, because every queueing method casts
     * to it.
     */
    private Activity activity;
    /**
     * Set only by the two-argument constructor; the success, error and expiry paths call it with
     * no null check.
     */
    private ServerUtilities.APIRequestListener listener;
    /**
     * Null means this instance shows no dialog. addToRequestQueue creates it lazily and reuses it
     * across overlapping requests, and the first response, error or expiry to arrive dismisses it
     * and clears it, even if other requests from this instance are still in flight.
     */
    private IndeterminateTransparentProgressDialog progressDialog;

    public static final int ResultSuccess = 0;


    //endregion

    //region Constructors

    public ServerUtilities(Activity activity)
    {
        this.activity = activity;

        // Writes the shared static flag, so building an instance for a new screen clears an expiry
        // recorded by any earlier instance.
        loginExpired = false;
    }
    public ServerUtilities(Activity activity, APIRequestListener listener)
    {
        this.activity = activity;
        this.listener = listener;

        // Same reset as the other constructor; the listener given here receives every callback
        // this instance produces.
        loginExpired = false;
    }


     //endregion

    //region Get

    public void getBiddingList(int prev_size)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        // getLangauage reduces the device or stored language to either "arabic" or "english"; most
        // requests here send it.
        params.put("language","" +getLangauage());
        if (CampaignApplication._user!=null)
        {
            // The key is added only when CampaignApplication holds a user; otherwise the request
            // goes out without one.
            params.put("key",CampaignApplication._user.getLoginkey());
        }
        // prev_size is never sent here; it only picks the loading style. With 0 (first load),
        // addToRequestQueue shows the full-screen dialog. Any other value goes through
        // addToRequestQueueWithBottomProgress, which shows none.
        if(prev_size==0) {
            addToRequestQueue(request_on_server("reverse-bidding", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("reverse-bidding", params, APIRequestType.DEFAULT));
        }
    }

    public void getBidDetail(Integer bidId)
    {
        // Without a cached user nothing is queued and no listener callback fires, so a caller
        // waiting for BID_DETAIL gets no answer.
        if (CampaignApplication._user==null)
        {
            return;
        }
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("reverse_bid_id", bidId+"");
        // The "" + prefix turns a null login key into the text "null" instead of a null map entry;
        // the same pattern runs through most methods here.
        params.put("key", CampaignApplication._user.getLoginkey()+"");
        addToRequestQueue(request_on_server("reverse-bidding/detail", params, APIRequestType.BID_DETAIL));
    }


    public void submitBid(String bidId,String user_bid)
    {
        // Unlike getBidDetail there is no user check: CampaignApplication._user must be set before
        // calling.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("reverse_bid_id", bidId);
        params.put("amount", user_bid.toString());
        addToRequestQueue(request_on_server("reverse-bidding/post-bid", params, APIRequestType.SUBMIT_BID));
    }
    public void getCampaignCategories(int prev_size)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // The caller's value goes out as "page" with a fixed 10 per page. For example, 0 sends
        // page "0" and takes the dialog path, while 10 sends page "10" and takes the
        // bottom-progress path.
        params.put("page",""+prev_size);
        params.put("perpage","10");
        if(prev_size==0) {
            addToRequestQueue(request_on_server("categoryListingapps", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("categoryListingapps", params, APIRequestType.DEFAULT));
        }
    }

    public void getBanners()
    {
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        // Tagged BANNERS, so the listener can tell this reply from the DEFAULT list calls.
        addToRequestQueue(request_on_server("mainbanner", params, APIRequestType.BANNERS));
    }
    public void getVideosCategories(int prev_size,String type)
    {
        Log.i("debug","getVideoscat");
        Log.i("debug","type "+type);
        // The user comes from LocalPreferences rather than CampaignApplication._user, so the key
        // reflects the stored user. The log lines note only that a key is present.
        LocalPreferences preferences = new LocalPreferences(activity);
        User user = preferences.getUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        Log.i("debug","language "+getLangauage());
        params.put("page",""+prev_size);
        Log.i("debug","page "+ prev_size);
        params.put("perpage","10");
        Log.i("debug","perpage 10");
        // The type is put without the "" prefix, so a null type stays a null entry rather than
        // "null".
        params.put("category_type",type);
        Log.i("debug","category_type "+type);
        if (user!=null)
        {
            params.put("key",user.getLoginkey());
            Log.i("debug","key present");
        }
        if(prev_size==0) {
            addToRequestQueue(request_on_server("getVideoCategories", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("getVideoCategories", params, APIRequestType.DEFAULT));
        }
    }
    public void getVideosDetail(int prev_size,String type,int catid)
    {
        Log.i("debug","getVideoscat");
        Log.i("debug","type "+type);
        // Same preference-based key lookup as getVideosCategories; the request differs in its
        // endpoint and the extra video_category value.
        LocalPreferences preferences = new LocalPreferences(activity);
        User user = preferences.getUser();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("page",""+prev_size);
        params.put("perpage","10");
        params.put("category_type",type);
        if (user!=null)
        {
            params.put("key",user.getLoginkey());
            Log.i("debug"," login key present");
        }
        // catid is sent as its decimal text, for example 12 becomes "12".
        params.put("video_category",""+catid);
        Log.i("debug","catid "+catid);
        if(prev_size==0) {
            addToRequestQueue(request_on_server("getVideos", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("getVideos", params, APIRequestType.DEFAULT));
        }
    }
    public void getProgramsAndSche(int prev_size,String type,int catid , String day)
    {
        Log.i("debug","getPrograms");
        Log.i("debug","type "+type);
        LocalPreferences preferences = new LocalPreferences(activity);
        User user = preferences.getUser();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("language","" +getLangauage());

        params.put("page",""+prev_size);

        params.put("perpage","10");

        // program_type and program_day are passed exactly as given, with no "" prefix.
        params.put("program_type",type);

        if (user!=null)
        {
            params.put("key",user.getLoginkey());
            Log.i("debug"," login key present");
        }

        params.put("video_category",""+catid);
        Log.i("debug","catid "+catid);

        params.put("program_day",day);

        // Same page and loading-style rule as the other list calls: 0 takes the dialog path, any
        // other value the bottom-progress path.
        if(prev_size==0) {
            addToRequestQueue(request_on_server("getPrograms", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("getPrograms", params, APIRequestType.DEFAULT));
        }
    }

    public void getContactInfo()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // Sends only the language; getConcatLink below differs only in its endpoint name.
        addToRequestQueue(request_on_server("contactinformation", params, APIRequestType.DEFAULT));
    }
    public void getConcatLink()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        addToRequestQueue(request_on_server("contactinformationweb", params, APIRequestType.DEFAULT));
    }
    public void getHotCampaignsOfACountry(String country,int prev_size)
    {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // The status and category values are fixed here; only the country and page come from the
        // caller.
        params.put("campiagnstatus","Publish");
        params.put("country",""+country);
              params.put("page",""+prev_size);
              params.put("category","7");
              params.put("perpage","10");
        // Logged before the key is added, so the key does not appear in this log line.
        Log.i("loc_param", params.toString());
        if (CampaignApplication._user!=null)
        {
            params.put("key",CampaignApplication._user.getLoginkey());
        }
        // The same endpoint and loading-style rule as the other campaign listings apply.
        if(prev_size==0) {
            addToRequestQueue(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }


    }
    public void getCampaignDetail(String campaign_id)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // No key is sent, so this call does not depend on a logged-in user.
        params.put("slugid",campaign_id);
        addToRequestQueue(request_on_server("campaignDetailapps", params, APIRequestType.CAMPAIGN_DETAIL));
    }

    /**
     * The key and msisdn come from the caller instead of the cached user; the campaign id, msisdn,
     * key and language go in without the "" prefix.
     */
    public void setFavoriteCampaignViewed(String campaign_id,String Msisdn, String key){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("campaignId",campaign_id);
        params.put("msisdn",Msisdn);
        params.put("key",key);
        params.put("language" ,getLangauage());

        addToRequestQueue(request_on_server("favCampaignViewed", params, APIRequestType.FAVORITECAMPAIGN_VIEWED));
    }


    public void getLoginedCampaignListing(int category,int prev_size)
    {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("language","" +getLangauage());
        params.put("campiagnstatus","Publish");
        params.put("perpage","10");
        params.put("category",""+category);
        params.put("page",""+prev_size);
        // The country comes from the cached profile and is simply left out when no profile is
        // loaded.
        if (com.velnodex.b4umobile.CampaignApplication.profile!=null)
        {
            params.put("country",""+com.velnodex.b4umobile.CampaignApplication.profile.getCountry());
        }
        // As in getHotCampaignsOfACountry, the log runs before the key is added.
        Log.i("loc_param", params.toString());
        if (CampaignApplication._user!=null)
        {
            params.put("key",CampaignApplication._user.getLoginkey());
        }
        if(prev_size==0) {
            addToRequestQueue(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }

    }
    /**
     * This overload takes the country from the cached profile and adds the cached user's key when
     * present. The String overload below takes the country from the caller and sends no key.
     */
    public void getLatestCampaigns(int prewvious_on_Screen)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("campiagnstatus","Publish");
        params.put("perpage","10");
        params.put("page",""+prewvious_on_Screen);
        if (com.velnodex.b4umobile.CampaignApplication.profile!=null)
        {
            params.put("country",""+com.velnodex.b4umobile.CampaignApplication.profile.getCountry());
        }

        if (CampaignApplication._user!=null)
        {
            params.put("key",CampaignApplication._user.getLoginkey());
        }
        Log.i("loc_param", params.toString());

        if(prewvious_on_Screen==0) {
            addToRequestQueue(request_on_server("campaignListingRecentapp", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("campaignListingRecentapp", params, APIRequestType.DEFAULT));
        }
    }
    public void getLatestCampaigns(String country,int prevois_on_screen)
    {

        // The country is put as given, so a null country stays a null entry.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("campiagnstatus","Publish");
        params.put("country",country);
        params.put("perpage","10");
        params.put("page",""+prevois_on_screen);
        Log.i("loc_param", params.toString());
        if(prevois_on_screen==0) {
            addToRequestQueue(request_on_server("campaignListingRecentapp", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("campaignListingRecentapp", params, APIRequestType.DEFAULT));
        }
    }
    public void getBonusCredit(String id)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("campaignid",""+id);
        // Only the key is checked for null; CampaignApplication._user itself must already be
        // non-null.
        if (CampaignApplication._user.getLoginkey()!= null) {
            params.put("key", "" + CampaignApplication._user.getLoginkey());
        }
        addToRequestQueue(request_on_server("getbonuscampaign", params, APIRequestType.DEFAULT));
    }
    public void getUnPublishCategoriesDetails(String country, int category_id,int prev_size)
    {
        // The country and category come from the caller, and no key is sent, whatever user is
        // cached.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("campiagnstatus","Publish");
        params.put("perpage","10");
        params.put("category",""+category_id);
        params.put("page",""+prev_size);
        params.put("country",""+country);
        if(prev_size==0) {
            addToRequestQueue(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }
        else {
            addToRequestQueueWithBottomProgress(request_on_server("campaignListingapps", params, APIRequestType.DEFAULT));
        }

    }
    public void getQuestionOfCampaign(String Campaign_id)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // The cached user is dereferenced directly, so this and submitAnswer need a logged-in
        // user.
        params.put("key",""+CampaignApplication._user.getLoginkey());
        params.put("campaignid",""+Campaign_id);
        addToRequestQueue(request_on_server("Campaignquestion", params, APIRequestType.DEFAULT));
    }
    public void submitAnswer(String Campaign_id, String question_id, String question_answer)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("key",""+CampaignApplication._user.getLoginkey());
        params.put("campaignid",""+Campaign_id);
        params.put("questionid",""+question_id);
        params.put("question_answer",""+question_answer);
        // Tagged ANSWER_SUBMITTED so the listener can tell the answer reply from the question
        // list, which uses DEFAULT.
        addToRequestQueue(request_on_server("campaignAnswers", params, APIRequestType.ANSWER_SUBMITTED));
    }
    public void verifyViaSMS(String smsCode,String phone_no)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        params.put("smscode",""+smsCode);
        params.put("phone",""+phone_no);
        // The code and phone number go to "signupActive" with no key, since no login exists yet at
        // this step.
        addToRequestQueue(request_on_server("signupActive", params, APIRequestType.DEFAULT));
    }
    public void resendVerificationSMS(String phone_no)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language","" +getLangauage());
        // The phone number is sent under the name "msisdn".
        params.put("msisdn",""+phone_no);
        addToRequestQueue(request_on_server("resendVerificationSms", params, APIRequestType.RESEND_VERIFICATION_SMS));
    }
    public void getPackagesList(String payment_gateway)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        // CampaignApplication.profile is dereferenced directly, so a profile must be loaded before
        // calling.
        params.put("country", "" + com.velnodex.b4umobile.CampaignApplication.profile.getCountry());
        params.put("device_type", "" + getDeviceTtype());
        params.put("payment_gateway", "" + payment_gateway);
        addToRequestQueue(request_on_server("packages", params, APIRequestType.DEFAULT));
    }


    public void getAboutUS()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        // The content page is picked by its slugid; getTermsAndConditions differs only in that
        // value.
        params.put("slugid", "about-us");
        addToRequestQueue(request_on_server("contentPages", params, APIRequestType.DEFAULT));
    }

    public void getTermsAndConditions()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("slugid", "term-and-condition");
        addToRequestQueue(request_on_server("contentPages", params, APIRequestType.DEFAULT));
    }

    public void getContactINFO()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("slugid", "term-and-condition");
        // getContactINFO and getContactUS build identical requests; getContactInfo above hits the
        // same endpoint without a slugid.
        addToRequestQueue(request_on_server("contactinformation", params, APIRequestType.DEFAULT));
    }

    public void getContactUS()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("slugid", "term-and-condition");
        addToRequestQueue(request_on_server("contactinformation", params, APIRequestType.DEFAULT));
    }


    public void forgotChangePasswordStep01(String countryCode,String phone)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("country", "" + countryCode);
        params.put("phone", "" + phone);
        params.put("language", "" + getLangauage());
        // Step one sends the country and phone with no key; step two sends only the SMS code and
        // new password.
        addToRequestQueue(request_on_server("forgotChangePasswordStep01", params, APIRequestType.DEFAULT));
    }
    public void forgotChangePasswordStep02(String smscode,String newPassword)
    {


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("smscode", "" + smscode);
        params.put("npassword", "" + newPassword);
        // The one argument fills both the password and its repeat, so the pair always matches.
        params.put("repassword", "" + newPassword);

        addToRequestQueue(request_on_server("forgotChangePasswordStep02", params, APIRequestType.DEFAULT));
    }



    public void savePayment(int package_id, String payPrice, String transactionId)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        // The amount is passed as the caller's string, the package id is converted with
        // String.valueOf, and payment_type is always "google".
        params.put("amount", payPrice);
        params.put("payment_package_id", String.valueOf(package_id));
        params.put("payment_type", "google");
        params.put("transactionId", transactionId);
        addToRequestQueue(request_on_server("payment_save", params, APIRequestType.SAVE_PAYMENT));
    }


    public void getaProfile()
    {
        // Returns before building anything when no user is cached, so no dialog appears and no
        // callback fires.
        if (CampaignApplication._user==null)
        {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        addToRequestQueue(request_on_server("getProfile", params, APIRequestType.PROFILE_GET));
    }


    public void getCreditHistory(int page)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("page",""+page);
        params.put("perpage", "10");

        // Uses PROFILE_GET, the same tag as getaProfile and the other history calls.
        addToRequestQueue(request_on_server("payment_history", params, APIRequestType.PROFILE_GET));
    }

    public void getCreditHistory(int page,String palnName , String startDate ,String endDate)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("page", "" + page);
        params.put("perpage", "10");
        // With the "" prefix, null dates or a null plan name are sent as the text "null".
        params.put("startdate", "" + startDate);
        params.put("enddate", "" + endDate);
        params.put("search", "" + palnName);
        Log.i("ssssssss" , params.toString());
        addToRequestQueue(request_on_server("payment_history", params, APIRequestType.PROFILE_GET));
    }

    public void getCreditUsageHistory(int page)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("page",""+page);
        params.put("perpage", "10");

        addToRequestQueue(request_on_server("question_historyapps", params, APIRequestType.PROFILE_GET));
    }


    public void getCreditUsageHistory(int page,String campName , String startDate ,String endDate)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("page",""+page);
        params.put("perpage", "10");
        params.put("startdate", "" + startDate);
        params.put("enddate", "" + endDate);
        // The campaign name is put without the "" prefix, unlike the plan name in
        // getCreditHistory, so a null name stays null here.
        params.put("search" , campName);
        Log.i("ssssssss" , params.toString());
        addToRequestQueue(request_on_server("question_historyapps", params, APIRequestType.PROFILE_GET));
    }


    public void getCountriesList()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        // Tagged COUNTRIES_LIST; only the language is sent.
        addToRequestQueue(request_on_server("getCountry", params, APIRequestType.COUNTRIES_LIST));
    }

    public void requestEmailVerification(String key)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        // The key comes from the caller rather than from the cached user.
        params.put("key", "" + key);
        addToRequestQueue(request_on_server("resendEmailVerify", params, APIRequestType.REQUEST_EMAIL_VERIFICATION));
    }

    public void fetchSocialMediaAd(String campaignId, String showStat)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("campaignid", "" + campaignId);
        params.put("showStat", "" + showStat);
        // The key comes from the SocialMediaModel singleton, which must be filled before this and
        // the two share-save calls run.
        params.put("key", SocialMediaModel.getInstance().getUserLoginKey());
        addToRequestQueue(request_on_server("getSocialPopUp", params, APIRequestType.DEFAULT));
    }


    public void saveBonusAfterShare()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("campaign_id", SocialMediaModel.getInstance().getCampaignId());
        params.put("key", SocialMediaModel.getInstance().getUserLoginKey());
        // Both share calls hit the same endpoint. This one sends the model's bonus with skip "0"
        // and is tagged SAVE_BONUS; saveSkipInShare sends bonus "0" with skip "1" and is tagged
        // SAVE_SKIP.
        params.put("bonuscredits", SocialMediaModel.getInstance().getBonus());
        params.put("skip", "0");
        params.put("social_id", SocialMediaModel.getInstance().getSocialAdId());
        params.put("adtype", SocialMediaModel.getInstance().getSocialAdType());
        addToRequestQueue(request_on_server("saveBonusOnSocialMediaSuccess", params, APIRequestType.SAVE_BONUS));
    }

    public void saveSkipInShare()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("campaign_id", SocialMediaModel.getInstance().getCampaignId());
        params.put("key", SocialMediaModel.getInstance().getUserLoginKey());
        params.put("bonuscredits","0");
        // The values come from the same SocialMediaModel fields as saveBonusAfterShare, so they
        // must refer to the same campaign and ad.
        params.put("skip", "1");
        params.put("social_id", SocialMediaModel.getInstance().getSocialAdId());
        params.put("adtype", SocialMediaModel.getInstance().getSocialAdType());
        addToRequestQueue(request_on_server("saveBonusOnSocialMediaSuccess", params, APIRequestType.SAVE_SKIP));
    }


    //endregion

    //region Save


    public void saveProfile(Profile profile)
    {
        // Sends the profile fields as text through the JSON request path; the overload below adds
        // a file through the multipart path.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("name", "" + profile.getName());
        params.put("email", "" + profile.getEmail());
        params.put("country", "" + profile.getCountry());
        params.put("dob", "" + profile.getDob());
        params.put("gender", "" + profile.getPartiGender());
        params.put("nationality", "" + profile.getPartiNationality());
        Log.i("pro_param", params.toString());
        addToRequestQueue(request_on_server("editProfile", params, APIRequestType.SAVE_PROFILE));
    }

    public void saveProfile(Profile profile, File file, String fileName)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("key", "" + CampaignApplication._user.getLoginkey());
        params.put("name", "" + profile.getName());
        params.put("email", "" + profile.getEmail());
        params.put("country", "" + profile.getCountry());
        params.put("dob", "" + profile.getDob());
        params.put("gender", "" + profile.getPartiGender());
        params.put("nationality", "" + profile.getPartiNationality());
        Log.i("pro_param", params.toString());
        // fileName becomes the multipart field name under which the file is sent, not the name of
        // the file itself.
        addToRequestQueue(request_on_server("editProfile", params, file, fileName, APIRequestType.SAVE_PROFILE));
    }



    public void signUP(SignupModel signUP, File img_file, String str_param)
    {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("name", "" + signUP.getName());
        params.put("email", "" + signUP.getEmail());
        params.put("country", "" + signUP.getCountry());
        params.put("phone", signUP.getPhoneNo());
        params.put("npassword", "" + signUP.getPassword());
        params.put("repassword", "" + signUP.getPassword());
        params.put("dob", signUP.getDob());
        params.put("device_os", "" + signUP.getDeviceOS());
        // The device id here comes from the registration ID in LocalPreferences. The overload
        // without a file instead uses the id stored in the SignupModel.
        params.put("device_id", "" + getDeviceID());
        params.put("gender", "" + signUP.getGender());
        params.put("nationality", "" + signUP.getNationality());
        params.put("device_type", "" + getDeviceTtype());
        // only the parameter names are logged, the values contain the password
        Log.i("params", params.keySet().toString());

        addToRequestQueue(request_on_server("signup", params, img_file, str_param, APIRequestType.DEFAULT));


    }
    public void signUP(SignupModel signUP)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("language", "" + getLangauage());
        params.put("name", "" + signUP.getName());
        params.put("email", "" + signUP.getEmail());
        params.put("country", "" + signUP.getCountry());
        params.put("phone", signUP.getPhoneNo());
        params.put("npassword", "" + signUP.getPassword());
        params.put("repassword", "" + signUP.getPassword());
        params.put("dob", signUP.getDob());
        params.put("device_os", "" + signUP.getDeviceOS());
        // The device id comes from the model here, and phone and dob are put without the "" prefix
        // in both overloads.
        params.put("device_id", "" + signUP.getDeviceID());
        params.put("gender", "" + signUP.getGender());
        params.put("nationality", "" + signUP.getNationality());
        params.put("device_type", "" + getDeviceTtype());
        // only the parameter names are logged, the values contain the password
        Log.i("params", params.keySet().toString());
        addToRequestQueue(request_on_server("signup", params, APIRequestType.DEFAULT));


    }

    //endregion

    //region Request Management

    /**
     * Builds a JSON request for the given API with the given params.
     * A ":::::" in the error message marks an expired session.
     */
    private JsonNodeRequest request_on_server(String api_name, HashMap<String, String> params, final APIRequestType requestType)
    {
        // only the parameter names are logged, the values may contain passwords and keys
        Log.d("params", "" + params.keySet());
        // requestType is final so the anonymous listener can capture it and hand it back with the
        // response or error.
        return new JsonNodeRequest(api_name, params, new JsonResponseListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.i("debug","erroe "+error.toString());
                Log.i("debug", error.toString());
                // The null check matters because a VolleyError may carry no message; such errors
                // go to sendErrorResponse.
                if (error.getMessage() != null && error.getMessage().contains(":::::"))
                {
                    // The dialog is hidden here because sendSessionExpire does not hide it itself.
                    hideProgressDialog();
                    loginExpired = true;
                    String[] expiredSessionArray = error.getMessage().split(":::::");
                    // Only the text before the first separator is shown. For example, "Please log
                    // in:::::detail" splits into "Please log in" and "detail", and the alert shows
                    // "Please log in".
                    String expiredErrorMessage = expiredSessionArray[0];
                    sendSessionExpire(expiredErrorMessage);

                }else {

                    // Every other error, including one with no message, reaches the listener
                    // unchanged together with its request type.
                    sendErrorResponse(requestType, error);
                }
            }

            @Override
            public void onResponse(JsonNode response)
            {
                Log.i("debug", "on response " + response.toString());

                sendSuccessResponse(requestType, response);
            }
        });
    }

    private MultipartPostRequest request_on_server(String api_name, HashMap<String, String> params, File img_file, String file_param_name, final APIRequestType requestType)
    {
        HashMap<String, File> file_params = new HashMap<>();
        // The map holds a single entry, keyed by the caller's field name and pointing at the given
        // file.
        file_params.put(file_param_name, img_file);
        return new MultipartPostRequest(api_name, params, file_params, new JsonResponseListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.i("bg_error", error.toString());

                // This follows the same expiry rule as the JSON overload, so both request kinds
                // end up in sendSessionExpire.
                if (error.getMessage() != null && error.getMessage().contains(":::::"))
                {
                    hideProgressDialog();
                    loginExpired = true;
                    String[] expiredSessionArray = error.getMessage().split(":::::");
                    String expiredErrorMessage = expiredSessionArray[0];
                    sendSessionExpire(expiredErrorMessage);

                }else {

                    sendErrorResponse(requestType, error);
                }
            }

            @Override
            public void onResponse(JsonNode response)
            {
                Log.i("bg_resp", response.toString());
                sendSuccessResponse(requestType, response);
            }
        });
    }

    private void sendSuccessResponse(APIRequestType type, JsonNode response)
    {
        // The progress dialog is hidden before the listener runs, so any dialog the listener opens
        // is not covered by this one.
        hideProgressDialog();
        this.listener.OnRequestSuccess(type, response);
    }

    private void sendErrorResponse(APIRequestType type, VolleyError error)
    {
        // Errors follow the same order as success: hide first, then notify with the original
        // request type.
        hideProgressDialog();
        this.listener.OnRequestError(type, error);
    }

    private void sendSessionExpire(String errorMessage)
    {
        // The counter goes up on every expiry, whether or not the alert below is shown.
        BoolSessionCheck.sessionExpiredCount ++;
        // The stored flag outlives this instance and this activity; the static loginExpired flag
        // is reset by the next constructor.
        LocalPreferences.setSessionExpired(activity, true);
        loginExpired = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.allert_text_error));
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.allert_text_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens the login screen with "key_load_frag" set to 1, clears the stored user
                // and finishes the current activity. The user must log in again.
                Intent loginIntent = new Intent(activity, NonLogedInScreen.class);
                loginIntent.putExtra("key_load_frag", 1);
                activity.startActivity(loginIntent);
                // The shown flag is cleared so a later expiry can raise the alert again.
                BoolSessionCheck.sessionExpiredAlertDialogueShown = false;
                LocalPreferences localPreferences = new LocalPreferences(activity);
                // The stored user is removed before the activity finishes, so the login screen
                // starts without one.
                localPreferences.clearUser();
                loginExpired = true;
                activity.finish();
            }
        });

        alertDialogBuilder.setNegativeButton(activity.getString(R.string.allert_text_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel leaves the user on the current screen with the session still marked
                // expired in both flags.
                loginExpired = true;
                LocalPreferences.setSessionExpired(activity, true);
                BoolSessionCheck.sessionExpiredAlertDialogueShown = false;
            }
        });

        // The flag alternates when alerts overlap. The first expiry finds it false, shows the
        // alert and sets it true. A second expiry while that alert is up finds it true, shows
        // nothing and sets it false. A third expiry then shows another alert.
        if (!BoolSessionCheck.sessionExpiredAlertDialogueShown)
        {

            alertDialogBuilder.show();
            BoolSessionCheck.sessionExpiredAlertDialogueShown = true;
        } else
        {

            BoolSessionCheck.sessionExpiredAlertDialogueShown = false;
        }

        // This runs right after show() returns and before the user taps a button, whether or not
        // an alert was shown.
        this.listener.OnLoginExpired();
    }

    public void hideProgressDialog()
    {
        // Does nothing while the activity is finishing, so a dialog tied to a dying window is not
        // touched. The dialog reference is dropped after dismiss, so the next request shows one again.
        if (this.activity.isFinishing())
        {
            return;
        }
        // Called on every success, error and expiry path, and also by the error popups.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    public void addToRequestQueueWithBottomProgress(JsonNodeRequest r)
    {
        // No progress dialog is created here and there is no isFinishing check, unlike
        // addToRequestQueue; a dialog left from an earlier request is still dismissed by this
        // request's callback.
        if (!checkInternetServices())
        {

            showInternetServicesErrorPopup();
        } else
        {
            ((CampaignApplication) activity.getApplicationContext()).addToRequestQueue(r);
        }
    }

    public void addToRequestQueue(JsonNodeRequest r)
    {
        // When the activity is finishing the request is dropped silently: nothing is queued, no
        // popup appears and no callback fires.
        if (this.activity.isFinishing())
        {
            return;
        }
        if (!checkInternetServices())
        {

            // Offline requests are not queued and never reach the listener; the user sees only the
            // connectivity popup.
            showInternetServicesErrorPopup();
        } else
        {
            // An existing dialog is reused, so overlapping requests share one indicator.
            if (progressDialog == null)
            {
                progressDialog = IndeterminateTransparentProgressDialog.show(this.activity, true, true);
            }

            ((CampaignApplication) this.activity.getApplicationContext()).addToRequestQueue(r);
        }
    }

    /**
     * Multipart uploads share a showing progress dialog like the JSON overload. Unlike it, this one
     * does not check whether the activity is finishing.
     */
    public void addToRequestQueue(MultipartPostRequest r)
    {
        // An offline multipart request is not queued, as in the JSON overload.
        if (!checkInternetServices())
        {
            showInternetServicesErrorPopup();
        } else
        {
            if (progressDialog == null)
                progressDialog = IndeterminateTransparentProgressDialog.show(this.activity, true, false);
            ((CampaignApplication) activity.getApplicationContext()).addToRequestQueue(r);
        }
    }


    //endregion

    private String getLangauage()
    {
        // The device locale is the default, and a stored app language overrides it.
        Locale currentLocale = Locale.getDefault();
        LocalPreferences preferences = new LocalPreferences(activity);
        String currentLang = currentLocale.getLanguage();
        // The guard checks getAppLanguageApp(), while the value that replaces the locale comes
        // from getAppLanguage().
        if (preferences.getAppLanguageApp() != null)
        {
            currentLang = preferences.getAppLanguage();
        }
        String arLang = new Locale("ar").getLanguage();
        // Only Arabic maps to "arabic": a language of "ar" gives "arabic", and any other, such as
        // "fr" or "en", gives "english". equalsIgnoreCase also accepts "AR".
        return currentLang.equalsIgnoreCase(arLang) ? "arabic" : "english";
    }

    public boolean checkInternetServices()
    {
        // Any active network counts as online, because only a null NetworkInfo is treated as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null;

    }


    private String getDeviceID()
    {
        LocalPreferences localPreferences = new LocalPreferences(activity);
        // Login and the file signup both send this stored registration ID as device_id.
        return localPreferences.getRegistrationID();
    }


    public void showPopup(final String msg, final String positive, final String negative, final String detailOfError, final int permission)
    {
        try
        {

            Log.e("api", "settings started");
        }catch (Exception e)
        {
            Log.e("APIREQUEST" , e.getLocalizedMessage());
        }
    }

    public void showDefaultErrorPopup(String error_string)
    {
        // The progress dialog is hidden first; the alert is built with no buttons and shows the
        // caller's text under the error title.
        hideProgressDialog();
        Log.i("debug","server utils error dialog");
        AlertDialog.Builder a_builder = new AlertDialog.Builder(activity);
        AlertDialog ad = a_builder.create();
        ad.setTitle(activity.getResources().getString(R.string.allert_text_error));
        ad.setMessage(error_string);
        ad.show();
    }

    public void showSuccessMessage(String success_string)
    {
        AlertDialog.Builder a_builder = new AlertDialog.Builder(activity);
        AlertDialog ad = a_builder.create();
        ad.setTitle(activity.getResources().getString(R.string.allert_text_success));
        ad.setMessage(success_string);
        ad.show();
        // The progress dialog is hidden after the alert is shown; both calls run on the caller's
        // thread.
        hideProgressDialog();
    }

    public void showInternetServicesErrorPopup()
    {
        // Hides the progress dialog before showing the connectivity alert, which is why an offline
        // request leaves no spinner behind.
        hideProgressDialog();
        AlertDialog.Builder a_builder = new AlertDialog.Builder(activity);
        AlertDialog ad = a_builder.create();
        ad.setTitle(activity.getResources().getString(R.string.internet_dialog_title));
        ad.setMessage(activity.getResources().getString(R.string.internet_dialog_page));
        ad.show();
        hideProgressDialog();
    }


    public static String get_formated_date(long timestamp)
    {
        // The pattern is a short month name, a two-digit day, a comma with no space, the year, and
        // 24-hour time. Month names and the clock follow the device's default locale and time
        // zone, because neither is set here.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
        String formated_date = sdf.format(new Date(timestamp));
        Log.i("formated_date", formated_date);
        return formated_date;
    }

    public void changePassword(String user_email,String old_password,String new_password)
    {
        HashMap<String,String> params = new HashMap<String, String>();
        // No language or key is sent here, and new_password is put without the "" prefix.
        params.put("email",""+user_email);
        params.put("password",""+old_password);
        params.put("new_password",new_password);
        addToRequestQueue(request_on_server("changePassword", params, APIRequestType.DEFAULT));


    }

    public interface APIRequestListener
    {
        /**
         * Called after a response is parsed as JSON, with the type the request was created with.
         */
        void OnRequestSuccess(APIRequestType type, JsonNode response);

        /**
         * Called for any error that lacks the expiry separator, including one with no message.
         */
        void OnRequestError(APIRequestType type, VolleyError error);

        /**
         * Called after every session-expiry error, right after the alert is shown or skipped.
         */
        void OnLoginExpired();
    }

    private String getAndroidOS()
    {
        // getAndroidOS and getDeviceTtype both return the same fixed text, so device_os and
        // device_type match in every request that sends both.
        return "Android";
    }

    private String getDeviceTtype()
    {

        return "Android";
    }

    public void logg_in(String phone, String password)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        // Every value is put without the "" prefix, so a null phone, password or device id stays a
        // null map entry.
        params.put("language", getLangauage());
        params.put("password", password);
        params.put("phone", phone);
        params.put("device_os", getAndroidOS());
        params.put("device_type", getDeviceTtype());
        params.put("device_id", getDeviceID());
        // Login uses DEFAULT, so the listener must tell this reply apart by its own state.
        addToRequestQueue(request_on_server("login", params, APIRequestType.DEFAULT));
    }

}
