/*
 * Stand-in for Play services' Freezable (play-services-base) under the shrunk name
 * `common.data.e_2` that the given Places internals (`location/j`) use; they call none of its members.
 */
package com.google.android.gms.common.data;

public interface e_2<T> {
}
