/*
 * Stand-in for Play services' FusedLocationProviderApi (play-services-location; see README:
 * location): the device's last known location from android.location.LocationManager, and updates
 * from its GPS provider.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {
    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // This stub uses only the GPS provider and the request's interval, with no minimum
        // distance, and ignores the request's priority and other settings, unlike the fused
        // provider.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                listener::onLocationChanged, Looper.getMainLooper());
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
