/*
 * Declares an empty interface, Marker, with no methods or constants.
 */
package com.TalviMex.android.BetterThink.adapter;

public interface Marker {
}
