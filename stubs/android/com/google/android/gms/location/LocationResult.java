package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' LocationResult: one fix handed to a LocationCallback.
 */
public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
