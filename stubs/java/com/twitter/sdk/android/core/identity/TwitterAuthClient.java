/*
 * Stand-in for Twitter Kit's identity.TwitterAuthClient (see README: Twitter sign-in). authorize
 * signs in the Twitter account of this device (TwitterCore.deviceUser): on the main thread the
 * callback gets the new session, or a failure when the device has no Twitter account or the
 * authorization was cancelled.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            Callback<TwitterSession> cb = pending;
            pending = null;
            if (cb == null) {
                return;
            }
            User user = TwitterCore.deviceUser;
            if (user == null) {
                cb.failure(new TwitterException("Authorization failed, request was canceled."));
                return;
            }
            TwitterSession session = new TwitterSession(user.id);
            TwitterCore.getInstance().setActiveSession(session);
            cb.success(new Result<>(session, null));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void cancelAuthorize() {
        Callback<TwitterSession> cb = pending;
        pending = null;
        if (cb != null) {
            cb.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
