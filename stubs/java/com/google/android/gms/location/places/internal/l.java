/*
 * Stand-in for the GeoDataApi client of Places (play-services-places, not served) under the shrunk
 * name `location.places.internal.l`: the client type of the key of `location/j/e_2`'s GEO_DATA_API.
 */
package com.google.android.gms.location.places.internal;

import com.google.android.gms.common.api.a_2;

public interface l extends a_2.f_2 {
}
