// Stand-in for Google Play services' fused location callback (the device's location service).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
