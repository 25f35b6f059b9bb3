/*
 * Parcelable value holding a list of integers, a string, a Uri, a float and an int, exposed
 * through b_2.a_2. d_2 is its CREATOR and reads back the five ids that writeToParcel writes.
 */
package com.google.android.gms.location.j.g;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public final class e_2
  extends com.google.android.gms.common.internal.t.a_2
  implements com.google.android.gms.location.j.b_2.a_2
{
  public static final Parcelable.Creator<e_2> CREATOR = new d_2();
  private final List<Integer> b;
  private final String c;
  private final Uri d;
  private final float e;
  private final int f;
  
  e_2(List<Integer> integers, String text, Uri uri, float floatValue, int intValue)
  {
    // Wraps the list without copying it, so later changes the caller makes to that list show
    // through. A null list makes Collections.unmodifiableList throw NullPointerException.
    b = Collections.unmodifiableList(integers);
    c = text;
    d = uri;
    e = floatValue;
    f = intValue;
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int start = com.google.android.gms.common.internal.t.c_2.a(parcel);
    // Ids 1 to 5 must match the cases in d_2.createFromParcel; changing an id on one side alone
    // drops that field on read.
    com.google.android.gms.common.internal.t.c_2.a(parcel, 1, b, false);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 2, c, false);
    // The Uri is written as a nested parcelable using the caller's flags.
    com.google.android.gms.common.internal.t.c_2.a(parcel, 3, d, flags, false);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 4, e);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 5, f);
    com.google.android.gms.common.internal.t.c_2.a(parcel, start);
  }
}
