package com.TalviMex.android.BetterThink.network;

/**
 * This custom interface used to get feedback after an API request completes
 */
public interface ApiCallback {
    void onResult(String s, int requestCode, boolean success);
}
