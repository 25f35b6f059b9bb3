package com.TalviMex.android.BetterThink.bottombar;

/** Asked before a tap changes the selected tab; true keeps the selection as it is. */
public interface TabSelectionInterceptor {
    boolean onInterceptTabSelection(int oldTabId, int newTabId);
}
