/*
 * Stand-in for Play services' GoogleApiClient (play-services-base) under the shrunk name
 * `common.api.f_2` that the given Places internals (`location/j`) use, for its two callback types:
 * b_2 ConnectionCallbacks, c_2 OnConnectionFailedListener. The app's own calls use the stand-in
 * `GoogleApiClient`.
 */
package com.google.android.gms.common.api;

public abstract class f_2 {
    public interface b_2 {
    }

    public interface c_2 {
    }
}
