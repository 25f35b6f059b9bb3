/*
 * Stand-in for the PlaceDetectionApi implementation of Places (play-services-places, not served)
 * under the shrunk name `location.places.internal.r` that the given `location/j/e_2` creates.
 */
package com.google.android.gms.location.places.internal;

public final class r implements com.google.android.gms.location.j.d_2 {
}
