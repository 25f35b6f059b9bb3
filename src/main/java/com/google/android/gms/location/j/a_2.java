/*
 * Deprecated interface with no members; the class j in the g package implements it.
 */
package com.google.android.gms.location.j;

@Deprecated
public interface a_2 {
}
