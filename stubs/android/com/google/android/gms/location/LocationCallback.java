package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback: receives the fixes of FusedLocationProviderClient.
 */
public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
