/*
 * Package-private final class with no members or behavior.
 */
package com.google.android.gms.location.j.g;

final class k {}
