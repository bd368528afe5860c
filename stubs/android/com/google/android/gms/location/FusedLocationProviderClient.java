/*
 * Unlike Play services, both calls return void, not a Task; updates come from each enabled GPS or
 * network provider, and the first non-null last known location among them is posted to the looper
 * right after the request.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location client (it needs the Play services app, which no
 * device here has): fixes come from the device's android.location.LocationManager. A known fix is
 * handed on at once, as the fused provider does with a recent one; later fixes follow.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final Looper target = looper != null ? looper : Looper.myLooper();
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (listeners.get(callback) == this) callback.onLocationResult(new LocationResult(location));
            }
        };
        listeners.put(callback, listener);
        String[] providers = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        Location known = null;
        for (String provider : providers) {
            if (!manager.isProviderEnabled(provider)) continue;
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, target);
            if (known == null) known = manager.getLastKnownLocation(provider);
        }
        if (known != null) {
            final Location fix = known;
            new Handler(target).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(fix);
                }
            });
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
    }
}
