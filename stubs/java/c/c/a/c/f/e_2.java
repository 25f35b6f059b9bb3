/*
 * Stand-in for Play services' GoogleApiAvailabilityLight under the shrunk name `c.c.a.c.f.e_2` that
 * the given Places internals (`location/j`) use: `f` is its GOOGLE_PLAY_SERVICES_VERSION_CODE, the
 * real one of play-services-basement.
 */
package c.c.a.c.f;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class e_2 {
    public static final int f = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    private e_2() {
    }
}
