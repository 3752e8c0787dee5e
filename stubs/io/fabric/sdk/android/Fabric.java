/* Stand-in for Fabric (not served; the service is closed): a crash-report service is not rebuilt. Kits are kept, nothing
 * is sent. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits);
    }
}
