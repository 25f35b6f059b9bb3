/*
 * Declares no constants or members; nothing can be read from it.
 */
package com.TalviMex.android.BetterThink.constants;

public interface Constants {
}
