/*
 * Interface for buffer items that expose a LatLng position; its nested a_2 is implemented by the
 * parcelable g.e_2.
 */
package com.google.android.gms.location.j;

import com.google.android.gms.maps.model.LatLng;

public interface b_2
  extends com.google.android.gms.common.data.e_2<b_2>
{
  public abstract LatLng a();
  
  public static abstract interface a_2 {}
}
