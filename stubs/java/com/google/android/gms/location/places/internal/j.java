/*
 * Stand-in for the GeoDataApi implementation of Places (play-services-places, not served) under the
 * shrunk name `location.places.internal.j` that the given `location/j/e_2` creates.
 */
package com.google.android.gms.location.places.internal;

public final class j implements com.google.android.gms.location.j.a_2 {
}
