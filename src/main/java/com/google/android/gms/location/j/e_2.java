/*
 * Deprecated holder that builds API descriptors when the class loads. The public field c pairs a
 * name with a places.internal n builder and the private key a. The static block builds a second
 * descriptor from a g.c_2 builder and key b, then creates places.internal j and r instances.
 */
package com.google.android.gms.location.j;

import com.google.android.gms.location.places.internal.j;
import com.google.android.gms.location.places.internal.l;
import com.google.android.gms.location.places.internal.n;
import com.google.android.gms.location.places.internal.r;

@Deprecated
public class e_2
{
  private static final com.google.android.gms.common.api.a_2.g_2<l> a = new com.google.android.gms.common.api.a_2.g_2<>();
  /**
   * Typed by g.b_2, the client class that the g.c_2 builder in the static block returns.
   */
  private static final com.google.android.gms.common.api.a_2.g_2<com.google.android.gms.location.j.g.b_2> b = new com.google.android.gms.common.api.a_2.g_2<>();
  /**
   * Declared after a and b because static initializers run in text order; placed above them, it
   * would read a key that is still null.
   */
  public static final com.google.android.gms.common.api.a_2<f_2> c = new com.google.android.gms.common.api.a_2<>("Places.GEO_DATA_API", new n(), e_2.a);
  
  static
  {
    new com.google.android.gms.common.api.a_2<>("Places.PLACE_DETECTION_API", new com.google.android.gms.location.j.g.c_2(), b);
    new j();
    new r();
  }
}
