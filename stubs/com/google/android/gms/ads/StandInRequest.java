/* Stand-in for Google Mobile Ads (served only with Google Play services): an ad service is not rebuilt. A request
 * "loads" on the next turn of the main loop and reports loaded; an interstitial shows nothing but logs that it was shown;
 * an AdView shows nothing, at a banner's height (50dp). */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Loads a request as the service would, on a later turn of the main loop, then tells the listener. */
class StandInRequest {
    interface Loaded {
        void loaded();
    }

    static void load(final Loaded target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.loaded();
            }
        });
    }
}
