/*
 * Declares no methods; implementing classes need no additional code.
 */
package com.TalviMex.android.BetterThink.util2;

public interface ResultCallback {
}
