/* Stand-in for Play services' LocationRequest (play-services-location; see README: location). */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Ignored, as is setPriority; Play services stores both values.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
