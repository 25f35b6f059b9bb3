/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (see README: Facebook sign-in). The stand-in
 * never changes the current token, so the tracker is never called.
 */
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
