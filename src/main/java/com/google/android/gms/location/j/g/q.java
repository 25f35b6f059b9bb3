/*
 * Proxy implementing o that wraps a remote IBinder under the geo-data descriptor; l creates it.
 */
package com.google.android.gms.location.j.g;

import android.os.IBinder;

import c.c.a.c.i.o.r0;

public final class q
  extends r0
  implements o
{
  q(IBinder binder)
  {
    super(binder, "com.google.android.gms.location.places.internal.IGooglePlacesService");
  }
}
