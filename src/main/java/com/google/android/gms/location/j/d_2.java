/*
 * Deprecated interface with no members; the class r in the g package implements it.
 */
package com.google.android.gms.location.j;

@Deprecated
public interface d_2 {}
