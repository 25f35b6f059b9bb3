/*
 * Empty final implementation of the deprecated a_2 interface in the parent package.
 */
package com.google.android.gms.location.j.g;

public final class j
  implements com.google.android.gms.location.j.a_2
{}
