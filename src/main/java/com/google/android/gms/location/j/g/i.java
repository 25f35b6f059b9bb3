/*
 * Row view over a DataHolder. Its typed getters return the stored value only when e(column) is
 * true and f(column) is false; otherwise they return the caller's fallback. Two getters start from
 * a byte-array column: one decodes it with a given Parcelable creator, and the other parses it
 * with a3 into a list of integers.
 */
package com.google.android.gms.location.j.g;

import android.os.Parcelable;
import android.util.Log;

import c.c.a.c.i.o.a3;
import c.c.a.c.i.o.c0;

import com.google.android.gms.common.data.DataHolder;

import java.util.List;

public class i
  extends com.google.android.gms.common.data.d_2
{
  public i(DataHolder holder, int row)
  {
    super(holder, row);
  }
  
  // Reads the column only when it exists and is not null
  private final byte[] a(String column, byte[] defaultValue)
  {
    if ((e(column)) && (!f(column))) {
      return a(column);
    }
    return null;
  }
  
  protected final float a(String column, float defaultValue)
  {
    // Example: when the check fails, a(column, 1.5F) returns 1.5F unchanged.
    if ((e(column)) && (!f(column))) {
      defaultValue = b(column);
    }
    return defaultValue;
  }
  
  protected final int a(String column, int defaultValue)
  {
    if ((e(column)) && (!f(column))) {
      defaultValue = c(column);
    }
    return defaultValue;
  }
  
  protected final <E extends com.google.android.gms.common.internal.t.d_2> E a(String column, Parcelable.Creator<E> creator)
  {
    // A null result from the byte reader returns null here and skips decoding.
    byte[] bytes = a(column, (byte[])null);
    if (bytes == null) {
      return null;
    }
    return com.google.android.gms.common.internal.t.e_2.a(bytes, creator);
  }
  
  protected final String a(String column, String defaultValue)
  {
    if ((e(column)) && (!f(column))) {
      defaultValue = d(column);
    }
    return defaultValue;
  }
  
  protected final List<Integer> a(String column, List<Integer> defaultValue)
  {
    // Missing bytes return the caller's default list rather than null.
    byte[] bytes = a(column, (byte[])null);
    if (bytes == null) {
      return defaultValue;
    }
    try
    {
      a3 parsed = a3.a(bytes);
      // When parsed.h() is 0, the default is returned instead of parsed.g().
      if (parsed.h() == 0) {
        return defaultValue;
      }
      return parsed.g();
    }
    catch (c0 exception)
    {
      // Level 6 is Log.ERROR, so the message is written only when that tag is loggable at error
      // level; in every case the default is returned.
      if (Log.isLoggable("SafeDataBufferRef", 6)) {
        Log.e("SafeDataBufferRef", "Cannot parse byte[]", exception);
      }
    }
    return defaultValue;
  }
}
