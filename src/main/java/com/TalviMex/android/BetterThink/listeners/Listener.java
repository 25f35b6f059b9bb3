/*
 * Declares an empty interface with no methods for other types to implement.
 */
package com.TalviMex.android.BetterThink.listeners;

public interface Listener {}
