/* Stand-in for Fabric (not served; the service is closed): a crash-report service is not rebuilt. Nothing is kept, nothing
 * is sent. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
