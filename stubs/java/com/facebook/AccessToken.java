/*
 * Stand-in for the Facebook SDK's AccessToken (see README: Facebook sign-in): the token the
 * stand-in LoginButton hands to the login callback, for the user signed in to Facebook.
 */
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
