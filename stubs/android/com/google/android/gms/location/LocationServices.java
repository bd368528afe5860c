package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' LocationServices entry point: the fused location client needs the
 * Play services app, which no device here has, so fixes come from android.location.LocationManager.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
