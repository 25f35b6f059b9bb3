/*
 * Stand-in for the GeoDataApi client builder of Places (play-services-places, not served) under the
 * shrunk name `location.places.internal.n` that `location/j/e_2` gives its GEO_DATA_API: it builds
 * the given GeoDataApi client (`location/j/g/l`) through the given builder `location/j/g/n`.
 */
package com.google.android.gms.location.places.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.internal.e_2;

public final class n extends a_2.a_3 {
    @Override
    public a_2.f_2 a(Context context, Looper looper, e_2 settings, Object options, f_2.b_2 callbacks,
            f_2.c_2 failureListener) {
        return new com.google.android.gms.location.j.g.n()
                .a(context, looper, settings, options, callbacks, failureListener);
    }
}
