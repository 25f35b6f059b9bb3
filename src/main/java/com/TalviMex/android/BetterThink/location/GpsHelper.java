/*
 * Gives the device's position from LocationManager and keeps it in the prefs "latitude" and
 * "longitude" as strings. The constructor needs the manager and fine or coarse location. It takes
 * the newest last-known fix among the gps, network and passive providers and asks one enabled
 * provider for a single fresh fix. Every fix, old or new, goes through onLocationChanged, which
 * stores it and writes it to the prefs. Without a fix the getters give 0.0, so only hasLocation
 * tells no fix from a real 0,0.
 */
package com.TalviMex.android.BetterThink.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.util.PreferenceHelper;

/**
 * The device's position from Android's LocationManager: the newest last-known fix of the gps,
 * network and passive providers, refreshed by one update request. A known fix is also kept in the
 * prefs "latitude" and "longitude", which sign-in and sign-up read.
 */
public class GpsHelper implements LocationListener {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final LocationManager manager;
    private Location location;

    public GpsHelper(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasPermission()) {
            return;
        }
        for (String provider : PROVIDERS) {
            Location last = manager.getLastKnownLocation(provider);
            // Fixes are compared by their time, so a gps fix from an hour ago loses to a network
            // fix from a minute ago.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location != null) {
            onLocationChanged(location);
        }
        for (String provider : PROVIDERS) {
            // Providers are tried in the array's order and the loop stops at the first enabled
            // one, so at most one request is made; the reply arrives on the main thread.
            if (manager.isProviderEnabled(provider)) {
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                break;
            }
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    /** Whether the user has location turned on (gps or network). */
    public boolean isLocationEnabled() {
        // The passive provider doesn't count here, only gps and network.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Asks the user to turn location on, opening the system's location settings. */
    public void showSettingsDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location to find the centres near you.")
                .setPositiveButton("Settings", (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location fix) {
        location = fix;
        // String.valueOf writes the full double, so 12.5 is stored as "12.5".
        PreferenceHelper.putString(context, "latitude", String.valueOf(fix.getLatitude()));
        PreferenceHelper.putString(context, "longitude", String.valueOf(fix.getLongitude()));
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
