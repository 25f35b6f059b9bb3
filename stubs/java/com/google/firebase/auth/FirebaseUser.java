/* Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served; see README: phone sign-in). */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
