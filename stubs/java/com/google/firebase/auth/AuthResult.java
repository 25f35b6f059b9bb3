/* Stand-in for Firebase Auth's AuthResult (firebase-auth, not served; see README: phone sign-in). */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
