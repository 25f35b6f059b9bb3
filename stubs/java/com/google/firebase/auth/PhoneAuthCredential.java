/* Stand-in for Firebase Auth's PhoneAuthCredential (firebase-auth, not served; see README: phone sign-in). */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
