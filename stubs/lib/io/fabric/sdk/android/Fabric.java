// Stand-in for Fabric (not served by any registry): the first Fabric.with makes the app's one Fabric,
// which keeps the kits it was given; later calls return the same Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits.clone();
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null)
            singleton = new Fabric(kits);
        return singleton;
    }
}
