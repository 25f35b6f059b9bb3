/* Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (firebase-auth, not served; see README: phone sign-in). */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(message);
    }
}
