/*
 * Deprecated buffer of b_2 items that also carries a Status through C(). Each get(index) call
 * builds a new g.f_2 from the inherited b and the requested index.
 */
package com.google.android.gms.location.j;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;

@Deprecated
public class c_2
  extends com.google.android.gms.common.data.a_2<b_2>
  implements l
{
  private Status c;
  
  @Override
  public Status C()
  {
    return c;
  }
  
  @Override
  public b_2 get(int index)
  {
    return new com.google.android.gms.location.j.g.f_2(b, index);
  }
}
