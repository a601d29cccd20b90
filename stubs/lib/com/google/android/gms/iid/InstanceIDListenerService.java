// Stand-in for Google Play services' InstanceIDListenerService (not served by any registry): being
// started means "the tokens were refreshed": the stored tokens are dropped (so getToken makes new
// ones) and onTokenRefresh is called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InstanceID.getInstance(this).dropTokens();
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
