/* Stand-in for Twitter Kit's TwitterAuthConfig (see README: Twitter sign-in): the app's key and secret. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
