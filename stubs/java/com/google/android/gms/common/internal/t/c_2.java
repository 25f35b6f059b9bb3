/*
 * Stand-in for Play services' SafeParcelWriter under the shrunk name `common.internal.t.c_2` that
 * the given Places internals (`location/j`) use; each call goes to the real SafeParcelWriter of
 * play-services-basement (a(parcel) beginObjectHeader, a(parcel, start) finishObjectHeader, the
 * others writeIntegerList, writeString, writeParcelable, writeFloat, writeInt).
 */
package com.google.android.gms.common.internal.t;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class c_2 {
    private c_2() {
    }

    public static int a(Parcel parcel) {
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    public static void a(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static void a(Parcel parcel, int id, List<Integer> values, boolean writeNull) {
        SafeParcelWriter.writeIntegerList(parcel, id, values, writeNull);
    }

    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        SafeParcelWriter.writeString(parcel, id, value, writeNull);
    }

    public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, writeNull);
    }

    public static void a(Parcel parcel, int id, float value) {
        SafeParcelWriter.writeFloat(parcel, id, value);
    }

    public static void a(Parcel parcel, int id, int value) {
        SafeParcelWriter.writeInt(parcel, id, value);
    }
}
