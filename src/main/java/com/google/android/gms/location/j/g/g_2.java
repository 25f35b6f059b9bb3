/*
 * Parcelable creator that rebuilds h_2 from a parcel and mirrors h_2.writeToParcel. String ids 1
 * to 4 and int ids 6 and 7 become the constructor arguments. Id 5 and any unknown id are passed to
 * b_2.v. Fields the parcel lacks stay null or zero.
 */
package com.google.android.gms.location.j.g;

import android.os.Parcel;
import android.os.Parcelable;

public final class g_2
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = com.google.android.gms.common.internal.t.b_2.b(parcel);
    String clientPackageName = null;
    String locale = null;
    String accountName = null;
    String gCoreClientName = null;
    int intField6 = 0;
    int intField7 = 0;
    while (parcel.dataPosition() < end)
    {
      int header = com.google.android.gms.common.internal.t.b_2.a(parcel);
      switch (com.google.android.gms.common.internal.t.b_2.a(header))
      {
      // Id 5 shares the default branch because h_2.writeToParcel never writes it; the ids jump
      // from 4 to 6.
      case 5: 
      default: 
        com.google.android.gms.common.internal.t.b_2.v(parcel, header);
        break;
      // A repeated id overwrites the earlier value, so the last occurrence wins.
      case 1: 
        clientPackageName = com.google.android.gms.common.internal.t.b_2.f(parcel, header);
        break;
      case 2: 
        locale = com.google.android.gms.common.internal.t.b_2.f(parcel, header);
        break;
      case 3: 
        accountName = com.google.android.gms.common.internal.t.b_2.f(parcel, header);
        break;
      case 4: 
        gCoreClientName = com.google.android.gms.common.internal.t.b_2.f(parcel, header);
        break;
      case 6: 
        intField6 = com.google.android.gms.common.internal.t.b_2.r(parcel, header);
        break;
      case 7: 
        intField7 = com.google.android.gms.common.internal.t.b_2.r(parcel, header);
      }
    }
    com.google.android.gms.common.internal.t.b_2.i(parcel, end);
    // Example: a parcel with ids 1, 2 and 6 gives an h_2 with a null account name, a null
    // gCoreClientName and a zero last int.
    return new h_2(clientPackageName, locale, accountName, gCoreClientName, intField6, intField7);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new h_2[size];
  }
}
