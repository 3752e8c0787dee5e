/*
 * Reads cached fixes only and never asks a provider for a new one, so it returns at once and can
 * return null on a phone with no fix stored yet.
 */
package com.cylemex.tracker.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the phone's last known location from the GPS or network provider.
 */
public class LocationTracker {
    private final LocationManager locationManager;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is on.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The GPS fix if there is one, else the network one; null when neither has a fix yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location location = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The location == null test keeps a GPS fix from being replaced by the network one; a
            // disabled provider is skipped, so with both off the result is null even when a cached
            // fix exists.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        return location;
    }
}
