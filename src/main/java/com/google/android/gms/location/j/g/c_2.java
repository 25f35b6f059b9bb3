/*
 * Builder for place-detection clients. It casts the untyped options to f_2 and substitutes a
 * default from the f_2.a_2 builder when they are null. It then creates a b_2 with the calling
 * app's package name.
 */
package com.google.android.gms.location.j.g;

import android.content.Context;
import android.os.Looper;

public final class c_2
  extends com.google.android.gms.common.api.a_2.a_3
{
  @Override
  public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.e_2 settings, Object options, com.google.android.gms.common.api.f_2.b_2 callbacks, com.google.android.gms.common.api.f_2.c_2 failureCallbacks)
  {
    // Options of any other type throw ClassCastException here, before a client is created.
    com.google.android.gms.location.j.f_2 placesOptions = (com.google.android.gms.location.j.f_2)options;
    if (placesOptions == null) {
      placesOptions = new com.google.android.gms.location.j.f_2.a_2().a();
    }
    String packageName = context.getPackageName();
    return new b_2(context, looper, settings, callbacks, failureCallbacks, packageName, placesOptions);
  }
}
