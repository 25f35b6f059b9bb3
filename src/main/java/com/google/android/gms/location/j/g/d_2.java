/*
 * Parcelable creator that rebuilds an e_2 from a parcel. It reads field headers until the end
 * position and stores ids 1 to 5 in local variables. Any other id goes to b_2.v instead of a
 * field. It mirrors e_2.writeToParcel, which writes the same five ids.
 */
package com.google.android.gms.location.j.g;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class d_2
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = com.google.android.gms.common.internal.t.b_2.b(parcel);
    // Defaults for fields the parcel lacks: null list, text and uri, zero float and int.
    ArrayList<Integer> integers = null;
    String text = null;
    Uri uri = null;
    float floatValue = 0.0F;
    int intValue = 0;
    while (parcel.dataPosition() < end)
    {
      int header = com.google.android.gms.common.internal.t.b_2.a(parcel);
      switch (com.google.android.gms.common.internal.t.b_2.a(header))
      {
      // Ids other than 1 to 5 are handed to b_2.v rather than stored, so the loop still moves on.
      default: 
        com.google.android.gms.common.internal.t.b_2.v(parcel, header);
        break;
      // A repeated id overwrites the earlier value, so the last occurrence wins.
      case 1: 
        integers = com.google.android.gms.common.internal.t.b_2.e(parcel, header);
        break;
      case 2: 
        text = com.google.android.gms.common.internal.t.b_2.f(parcel, header);
        break;
      case 3: 
        uri = com.google.android.gms.common.internal.t.b_2.a(parcel, header, Uri.CREATOR);
        break;
      case 4: 
        floatValue = com.google.android.gms.common.internal.t.b_2.o(parcel, header);
        break;
      case 5: 
        intValue = com.google.android.gms.common.internal.t.b_2.r(parcel, header);
      }
    }
    com.google.android.gms.common.internal.t.b_2.i(parcel, end);
    // Example: a parcel holding only ids 2 and 4 sets text and floatValue, while uri stays null
    // and intValue stays 0.
    return new e_2(integers, text, uri, floatValue, intValue);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new e_2[size];
  }
}
