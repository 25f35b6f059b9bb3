/*
 * Client for the place-detection service, built by g.c_2 with the app's package name and the
 * resolved f_2 options. It extends g_2 and supplies two fixed service name strings, A() and B().
 * Its binder hook turns the returned IBinder into an m, either the in-process object or a p proxy.
 * The constructor reads the account name from settings when one is present.
 */
package com.google.android.gms.location.j.g;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Locale;

public final class b_2
  extends com.google.android.gms.common.internal.g_2
{
  /**
   * Field initializers run right after super(...) returns, so F already holds the default locale
   * when the constructor body uses it.
   */
  private final Locale F = Locale.getDefault();
  
  b_2(Context context, Looper looper, com.google.android.gms.common.internal.e_2 settings, com.google.android.gms.common.api.f_2.b_2 callbacks, com.google.android.gms.common.api.f_2.c_2 failureCallbacks, String packageName, com.google.android.gms.location.j.f_2 options)
  {
    super(context, looper, 67, settings, callbacks, failureCallbacks);
    // Null when the settings carry no account.
    String accountName = settings.a() != null ? settings.a().name : null;
    new com.google.android.gms.location.j.g.h_2(packageName, F, accountName, null, 0);
  }
  
  @Override
  protected final String A()
  {
    return "com.google.android.gms.location.places.internal.IGooglePlaceDetectionService";
  }
  
  @Override
  protected final String B()
  {
    return "com.google.android.gms.location.places.PlaceDetectionApi";
  }
  
  @Override
  protected final IInterface a(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    // Uses the same descriptor that A() returns; an in-process m is returned as is, and any other
    // object makes all calls go through a new p proxy.
    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.places.internal.IGooglePlaceDetectionService");
    if ((localInterface instanceof m)) {
      return (m)localInterface;
    }
    return new p(binder);
  }
  
  @Override
  public final int h()
  {
    return 12451000;
  }
}
