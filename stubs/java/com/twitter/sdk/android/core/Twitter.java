/* Stand-in for Twitter Kit's Twitter (see README: Twitter sign-in): the stand-in needs no configuration. */
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig twitterConfig) {
    }
}
