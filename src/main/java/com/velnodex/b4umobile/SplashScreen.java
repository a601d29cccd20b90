/*
 * Runs as the launch screen. It reads the deep-link extras msisdn and cid into the
 * FavoriteCampaignModel singleton and the static launchFromUrl flag, and keeps the notification
 * extras (title, message, id, price, type) in fields. It applies a stored or device language and
 * starts GCM registration, whose ID is saved to LocalPreferences. The contact-info request's
 * callbacks lead to loadAfterSplashScreen, which opens MainActivity when LocalPreferences holds a
 * user and NonLogedInScreen otherwise, forwards the kept extras and finishes the splash.
 * setLanguage runs before setContentView, so the inflated layout uses the chosen locale's strings.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.gcm_notification.GCMClientManager;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity implements ServerUtilities.APIRequestListener {
    ServerUtilities serverUtilities;
    /**
     * Sender ID handed to GCMClientManager when registering in onCreate.
     */
    public static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    LocalPreferences localPreferences;
    /**
     * Static, so it outlives this activity; it is set to true only when both deep-link extras are
     * non-empty, and nothing in this class sets it back to false.
     */
    public static Boolean launchFromUrl=false;
    /**
     * title, message, id, price and type are read from the launching intent in onCreate and copied
     * onto the next screen's intent in loadAfterSplashScreen; getStringExtra yields null for an
     * absent extra, which replaces these empty defaults.
     */
    String title ="";
    String message="";
    private String type;
    private String id;

    private String price;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //if deepLinkInfo received
        Bundle bundle=getIntent().getExtras();
        if (bundle != null)
        {
            String msisdn=bundle.getString("msisdn");
            String cid=bundle.getString("cid");

            // Both values must be non-null and non-empty; for example msisdn "x" with cid ""
            // stores nothing in the singleton and leaves launchFromUrl unchanged.
            if((msisdn!=null) && (!msisdn.equals("")))
            {
                if((cid!=null) && !(cid.equals("")))
                {
                    FavoriteCampaignModel.getInstance().setCampaignId(cid);
                    FavoriteCampaignModel.getInstance().setMsisdn(msisdn);
                    FavoriteCampaignModel.getInstance().setHasFavouriteCampaign(cid);
                    FavoriteCampaignModel.getInstance().setLaunchfromUrl(true);
                    launchFromUrl=true;
                }
            }

        }

        serverUtilities=new ServerUtilities(this,this);
        localPreferences = new LocalPreferences(SplashScreen.this);
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        id = getIntent().getStringExtra("id");
        price = getIntent().getStringExtra("price");
        type=getIntent().getStringExtra("type");

        String lang = Locale.getDefault().getLanguage();
        Log.i("lang is", lang);
        // set application language

        if (localPreferences.getAppLanguageApp() != null) {
            setLanguage(localPreferences.getAppLanguage());
        } else if (lang != null) {
            setLanguage(lang);
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        GCMClientManager gcmClientManager = new GCMClientManager(this, PROJECT_NUMBER);
        // Registration completes asynchronously and the splash does not wait for it; success
        // stores the ID, failure is only logged.
        gcmClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                Log.d("Registration id", registrationId);
                localPreferences.saveRegistrationID(registrationId);
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
                Log.d("fail", "fail");
            }
        });
        // This request decides when the splash ends: both the success and the error callbacks lead
        // to loadAfterSplashScreen. Offline it would be dropped, so the splash ends at once.
        if (checkInternetServices()) serverUtilities.getContactInfo(); else loadAfterSplashScreen();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode response_data) {
        String app_version = response_data.get("result").get("app_version").asText();
        // Navigation happens only inside this try: if the package lookup throws
        // NameNotFoundException, the trace is printed and the splash stays on screen.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            loadAfterSplashScreen();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable prompt: the positive button opens the app's store page and the negative one
     * continues with loadAfterSplashScreen, so the splash stays until a button is pressed.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.allert_text_error));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.update_app_text));
        builder.setPositiveButton(getResources().getString(R.string.update_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Uri uri;
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme needs an installed store app; when no activity handles it,
                    // ActivityNotFoundException sends the user to the web page for the same
                    // package instead.
                    uri = Uri.parse("market://details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException anfe) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                    startActivity(new Intent(Intent.ACTION_VIEW,uri));
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.ignore_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadAfterSplashScreen();
            }
        });
        builder.show();
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
        loadAfterSplashScreen();
    }

    /**
     * Does nothing here, so a login-expired signal does not move past the splash.
     */
    @Override
    public void OnLoginExpired() {

    }

    /**
     * Waits 500 ms on a background thread, then navigates from onPostExecute on the UI thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // An interrupt only shortens the wait; onPostExecute still runs and navigates.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loadAfterSplashScreen();

        }

    }

    /**
     * Connectivity is checked again here, so the offline route always goes to NonLogedInScreen
     * with key_load_frag 1 and none of the notification extras; online, the target depends on
     * whether a user is stored.
     */
    private void loadAfterSplashScreen() {
        if (!checkInternetServices()) {
            Intent intent = new Intent(SplashScreen.this, NonLogedInScreen.class);
            intent.putExtra("key_load_frag", 1);
            startActivity(intent);
            finishScreen();
        } else {
            LocalPreferences localPreferences = new LocalPreferences(SplashScreen.this);
            Intent i = null;
            if (localPreferences.getUser() != null) {
                // The stored user is copied into the static CampaignApplication._user before
                // MainActivity is started.
                CampaignApplication._user = localPreferences.getUser();
                i = new Intent(SplashScreen.this, MainActivity.class);
            } else {
                i = new Intent(SplashScreen.this, NonLogedInScreen.class);
            }

            // title and type travel only together with message, and type only when it is non-null;
            // a title without a message is dropped.
            if(message!=null)
            {
                i.putExtra("message",message);
                i.putExtra("title",title);
                if(type!=null)
                {
                    i.putExtra("type",type);
                }
            }

            // price is forwarded whenever id is present, even if price itself is null.
            if(id!=null)
            {
                i.putExtra("id",id);
                i.putExtra("price",price);

            }
            startActivity(i);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finishScreen();
        }
    }

    private void finishScreen() {
        finish();
    }


    /**
     * Builds a Locale from a language code such as "ar", makes it the JVM default and pushes it
     * into the resource configuration; API 17 and later use setLocale, older versions assign the
     * locale field directly.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * Chooses between the online and offline paths both in onCreate and in loadAfterSplashScreen.
     */
    public boolean checkInternetServices() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            return true;
        } else {
            return false;
        }

    }
}
