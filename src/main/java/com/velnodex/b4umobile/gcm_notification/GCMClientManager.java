package com.velnodex.b4umobile.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM registration id on a background thread and reports it on the main thread. The
 * last id is kept in this class's own preferences, so a caller can tell whether it changed.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PREFS_NAME = "gcm_client_manager";
    private static final String PROPERTY_REG_ID = "registration_id";

    private final Context context;
    private final String projectNumber;

    public GCMClientManager(Context context, String projectNumber) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.projectNumber = projectNumber;
    }

    /**
     * Callback of registerIfNeeded; both methods run on the main thread.
     */
    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "Registration failed: " + ex);
        }
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String regId = null;
                String error = null;
                try {
                    regId = InstanceID.getInstance(context).getToken(projectNumber,
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    if (regId == null || regId.isEmpty())
                        error = "Empty registration id";
                } catch (Exception e) {
                    error = "" + e.getMessage();
                }
                final String id = regId;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            handler.onFailure(message);
                        } else {
                            handler.onSuccess(id, storeRegistrationId(id));
                        }
                    }
                });
            }
        }, TAG).start();
    }

    // Saves the id and tells whether it differs from the one saved before.
    private boolean storeRegistrationId(String regId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isNew = !regId.equals(prefs.getString(PROPERTY_REG_ID, null));
        if (isNew)
            prefs.edit().putString(PROPERTY_REG_ID, regId).apply();
        return isNew;
    }
}
