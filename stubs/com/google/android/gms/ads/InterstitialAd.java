/* Stand-in for Google Mobile Ads (served only with Google Play services): an ad service is not rebuilt. A request
 * "loads" on the next turn of the main loop and reports loaded; an interstitial shows nothing but logs that it was shown;
 * an AdView shows nothing, at a banner's height (50dp). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and no failure is ever reported, where the Google Mobile Ads SDK
        // fetches an ad and can call onAdFailedToLoad.
        StandInRequest.load(new StandInRequest.Loaded() {
            @Override
            public void loaded() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            Log.i("Ads", "interstitial shown: " + adUnitId);
        }
    }
}
