/*
 * Keeps the server's record of this device's push token current. When the instance ID token is
 * refreshed, a user is stored and a network is active, a background task fetches a new token for
 * SplashScreen.PROJECT_NUMBER. On the main thread it then saves the token with the app version
 * code in the package-named shared preferences. It finally posts language, device fields, the
 * token and the user's login key to "update_device" through the application's request queue. The
 * server's reply or error is only logged.
 */
package com.velnodex.b4umobile.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.SplashScreen;
import com.velnodex.b4umobile.models.User;
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;
import com.velnodex.b4umobile.networkUtil.JsonResponseListener;

import java.io.IOException;
import java.util.HashMap;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    String TAG = getClass().getName();

    @Override
    public void onTokenRefresh() {
        // Without a stored user there is no login key to send, so the refresh is skipped entirely.
        if (new LocalPreferences(getApplicationContext()).getUser() == null)
            return;
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        if (checkInternetServices())
            registerInBackground();
    }

    /**
     * Builds the request without sending it; the caller queues it. Neither listener retries, so a
     * failed update waits for the next token refresh.
     */
    private JsonNodeRequest request_on_server(String method_webservice, HashMap<String, String> params) {

        return new JsonNodeRequest(method_webservice, params, new JsonResponseListener() {
            @Override
            public void onResponse(JsonNode node) {
                Log.i("value from server", node.toString());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("value from server", error.toString());
            }
        });
    }

    /**
     * Returns true whenever the system reports an active network, whether or not it is connected
     * at that moment.
     */
    public boolean checkInternetServices() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? true : false;
    }

    /**
     * Used as the preference key under which the token is stored.
     */
    public static final String PROPERTY_REG_ID = "YOUR_GCM_API_KEY";

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The messaging instance is created once per service and kept in gcm, while
                    // the token itself comes from InstanceID.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    regid = instanceID.getToken(SplashScreen.PROJECT_NUMBER, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);


                } catch (IOException ex) {
                    // no token this time: nothing is stored or sent
                    return null;
                }
                // The token is also kept in regid before being handed to onPostExecute.
                return regid;
            }

            @Override
            protected void onPostExecute(String idRegister) {
                // A null result, meaning the token call failed, stops here before anything is
                // stored or sent.
                if (idRegister == null) return;
                HashMap<String, String> params = new HashMap<>();
                // The token is saved locally even if the user check that follows ends the update.
                storeRegistrationId(getApplicationContext(), idRegister);
                params.put("language", "english");
                params.put("device_id", "" + idRegister);
                params.put("device_type", "android");
                params.put("device_os", "Android");
                // The user was checked only before the task started and is read again here: one
                // who logged out meanwhile has no key to send.
                User user = new LocalPreferences(getApplicationContext()).getUser();
                if (user == null) return;
                params.put("key", "" + user.getLoginkey());
                ((CampaignApplication) getApplication()).addToRequestQueue(request_on_server("update_device", params));
            }
        }.execute(null, null, null);
    }

    public String regid;

    /**
     * Stores the token and the current version code together, and commit writes them to disk
     * before returning.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The file name is the package name of the given context, but the preferences are always
     * opened through the application context.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getApplicationContext().getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private GoogleCloudMessaging gcm;
}
