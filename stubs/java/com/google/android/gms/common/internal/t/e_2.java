/*
 * Stand-in for Play services' SafeParcelableSerializer under the shrunk name
 * `common.internal.t.e_2` that the given Places internals (`location/j`) use: `a` is the real
 * deserializeFromBytes of play-services-basement.
 */
package com.google.android.gms.common.internal.t;

import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

public final class e_2 {
    private e_2() {
    }

    public static <T extends d_2> T a(byte[] bytes, Parcelable.Creator<T> creator) {
        return SafeParcelableSerializer.deserializeFromBytes(bytes, creator);
    }
}
