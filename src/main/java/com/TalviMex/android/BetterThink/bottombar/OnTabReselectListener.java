package com.TalviMex.android.BetterThink.bottombar;

/** Told when the user taps the tab that is already selected (by id). */
public interface OnTabReselectListener {
    void onTabReselected(int tabId);
}
