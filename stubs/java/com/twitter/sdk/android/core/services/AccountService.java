/*
 * Stand-in for Twitter Kit's services.AccountService (see README: Twitter sign-in). The real one is
 * a Retrofit interface whose verifyCredentials returns a retrofit2.Call; here the call answers,
 * on the main thread, with the device's Twitter user when the session is that user's (the e-mail
 * only when asked for), else with a failure.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    /** The request of a Retrofit call: enqueue answers it asynchronously. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            User user = TwitterCore.deviceUser;
            if (session == null || user == null || session.getUserId() != user.id) {
                callback.failure(new TwitterException("Invalid or expired token."));
                return;
            }
            String email = Boolean.TRUE.equals(includeEmail) ? user.email : null;
            callback.success(new Result<>(new User(user.id, user.name, email, user.verified, user.profileImageUrl), null));
        });
    }
}
