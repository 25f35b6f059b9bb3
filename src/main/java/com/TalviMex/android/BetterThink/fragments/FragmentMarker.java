/*
 * An empty interface with no methods; implementing it adds no behavior.
 */
package com.TalviMex.android.BetterThink.fragments;

public interface FragmentMarker {
}
