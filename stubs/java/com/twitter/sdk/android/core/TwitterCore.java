/*
 * Stand-in for Twitter Kit's TwitterCore (see README: Twitter sign-in). It holds the Twitter
 * account of this device (deviceUser; null: the user cancels the sign-in) and the session that
 * TwitterAuthClient.authorize opens for it.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterCore {
    /** The Twitter account of this device, as verify_credentials answers for it; null when the user cancels. */
    public static User deviceUser = new User(2244994945L, "Twitter Student", "tw.student@example.com", true,
            "https://pbs.twimg.com/profile_images/student_normal.png");

    private static final TwitterCore INSTANCE = new TwitterCore();
    private TwitterSession activeSession;

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
