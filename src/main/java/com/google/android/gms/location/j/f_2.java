/*
 * Deprecated options value for the places clients, created only through the nested a_2 builder.
 * The g.c_2 and g.n client builders call that builder when a caller passes no options.
 */
package com.google.android.gms.location.j;

import com.google.android.gms.common.internal.p;

@Deprecated
public final class f_2
  implements com.google.android.gms.common.api.a_2.d_2.f_2
{
  /**
   * Private, so a_2.a() is the only way to create an instance.
   */
  private f_2(f_2.a_2 builder) {}
  
  @Override
  public final boolean equals(Object other)
  {
    if (!(other instanceof f_2)) {
      return false;
    }
    return (p.a(null, null)) && (p.a(null, null)) && (p.a(Integer.valueOf(0), Integer.valueOf(0))) && (p.a(null, null)) && (p.a(null, null));
  }
  
  @Override
  public final int hashCode()
  {
    // Every argument is a constant, so the value never depends on which instance is hashed.
    return p.a(new Object[] { null, null, Integer.valueOf(0), null, null });
  }
  
  public static class a_2
  {
    public f_2 a()
    {
      return new f_2(this);
    }
  }
}
