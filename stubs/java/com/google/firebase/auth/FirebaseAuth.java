/*
 * Stand-in for Firebase Auth's FirebaseAuth (firebase-auth, not served; see README: phone
 * sign-in). signInWithCredential checks the code typed against the code the stand-in
 * PhoneAuthProvider sent for that verification: the returned Task (play-services-tasks) succeeds
 * with the phone number's user, or fails with FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.phoneOf(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        FirebaseUser user = new FirebaseUser(PhoneAuthProvider.uidOf(phoneNumber));
        return Tasks.forResult(() -> user);
    }
}
