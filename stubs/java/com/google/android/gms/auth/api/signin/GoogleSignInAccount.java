/*
 * Stand-in for Play services' GoogleSignInAccount (play-services-auth; see README: Google sign-in).
 * deviceAccount is the Google account of this device that the sign-in screen picks (null: the
 * user cancels the sign-in).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /** The Google account of this device; null when the user cancels the sign-in. */
    public static GoogleSignInAccount deviceAccount =
            new GoogleSignInAccount("109876543210987654321", "google.student@example.com", "Google Student");

    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
