/*
 * Stand-in for Play services' SafeParcelReader under the shrunk name `common.internal.t.b_2` that
 * the given Places internals (`location/j`) use; each call goes to the real SafeParcelReader of
 * play-services-basement (b validateObjectHeader, a readHeader / getFieldId / createParcelable,
 * v skipUnknownField, e createIntegerList, f createString, o readFloat, r readInt, i ensureAtEnd).
 */
package com.google.android.gms.common.internal.t;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class b_2 {
    private b_2() {
    }

    public static int b(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    public static int a(Parcel parcel) {
        return SafeParcelReader.readHeader(parcel);
    }

    public static int a(int header) {
        return SafeParcelReader.getFieldId(header);
    }

    public static void v(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    public static ArrayList<Integer> e(Parcel parcel, int header) {
        return SafeParcelReader.createIntegerList(parcel, header);
    }

    public static String f(Parcel parcel, int header) {
        return SafeParcelReader.createString(parcel, header);
    }

    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return SafeParcelReader.createParcelable(parcel, header, creator);
    }

    public static float o(Parcel parcel, int header) {
        return SafeParcelReader.readFloat(parcel, header);
    }

    public static int r(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static void i(Parcel parcel, int end) {
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}
