/*
 * Stand-in for the Facebook SDK's ProfileTracker (see README: Facebook sign-in). The stand-in
 * never changes the current profile, so the tracker is never called.
 */
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
