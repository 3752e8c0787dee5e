/* Stand-in for Google Mobile Ads (served only with Google Play services): an ad service is not rebuilt. A request
 * "loads" on the next turn of the main loop and reports loaded; an interstitial shows nothing but logs that it was shown;
 * an AdView shows nothing, at a banner's height (50dp). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
