/*
 * Binder interface type for the geo-data service; q implements it and l returns it.
 */
package com.google.android.gms.location.j.g;

import android.os.IInterface;

public abstract interface o
  extends IInterface
{}
