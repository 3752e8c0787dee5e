/*
 * Both ad checks come down to one connectivity test on the context's ConnectivityManager,
 * evaluated again on each call.
 */
package com.cylemex.tracker.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Says where ads may be placed. An ad can only load over the network, so ad rows and the banner are placed while the
 * phone is connected.
 */
public class AdPlacementHelper {
    private final Context context;

    public AdPlacementHelper(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline instead of throwing, and so does having
        // no active network.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isAdEnabled() {
        // Gives the same answer as isBannerAdEnabled; both follow isConnected alone.
        return isConnected();
    }

    public boolean isBannerAdEnabled() {
        return isConnected();
    }
}
