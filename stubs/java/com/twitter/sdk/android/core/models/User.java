/* Stand-in for Twitter Kit's models.User (see README: Twitter sign-in): the fields the app reads. */
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name;
    public final String email;
    public final boolean verified;
    public final String profileImageUrl;

    public User(long id, String name, String email, boolean verified, String profileImageUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.verified = verified;
        this.profileImageUrl = profileImageUrl;
    }
}
