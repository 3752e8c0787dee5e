/*
 * requestLocation starts the work and registers this object with every provider on the main
 * looper; the first onLocationChanged from any of them unregisters it from all providers and hands
 * off to the listener set earlier. The listener is cleared after one call, so a second
 * requestLocation is heard only if setListener is called again.
 */
package com.cylemex.tracker.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Asks for the phone's location when no provider can give one: from an activity it opens the location settings, and
 * in any case it listens for the first fix of any provider, then tells its listener once.
 */
public class LocationRequester implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    private LocationReadyListener listener;

    public interface LocationReadyListener {
        void onLocationReady();
    }

    public LocationRequester(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocationReadyListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // Only an Activity context can start the settings screen without a new-task flag, so other
        // contexts skip the screen and just listen.
        if (context instanceof Activity) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        for (String provider : locationManager.getAllProviders()) {
            // Zero minimum time and distance ask for a fix as soon as any provider has one; the
            // main looper delivers callbacks on the UI thread whichever thread calls this.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        // One fix per request: a fix already queued from another provider finds no listener.
        LocationReadyListener ready = listener;
        listener = null;
        if (ready != null) {
            ready.onLocationReady();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
