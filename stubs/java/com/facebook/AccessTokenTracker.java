/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (see README: Facebook sign-in). The stand-in
 * never changes the current token, so the tracker is never called.
 */
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
