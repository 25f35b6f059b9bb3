package com.TalviMex.android.BetterThink.bottombar;

/** Told when a tab of the BottomBar becomes the selected one (by id). */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
