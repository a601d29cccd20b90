// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not served by any registry): only the
// per-app instance and the scope name under which InstanceID hands out GCM tokens.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }
}
