/*
 * Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth, not served; see README: phone
 * sign-in). verifyPhoneNumber "sends" a new six-digit code by SMS to the number: the code is kept
 * in smsInbox (the phone's messages, for tests to read as the user would) and onCodeSent is called
 * on the main thread with a verification id; a number that is not a phone number (fewer than 5 or
 * more than 15 digits after the "+") gets onVerificationFailed. getCredential pairs the id with the
 * typed code, which FirebaseAuth.signInWithCredential checks.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    /** The SMS codes each phone number received, as its phone shows the last one. */
    public static final Map<String, String> smsInbox = new HashMap<>();

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String[]> verifications = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static class ForceResendingToken {
        final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String digits = phoneNumber == null ? "" : phoneNumber.replace("+", "");
            if (phoneNumber == null || !phoneNumber.startsWith("+") || !digits.matches("[0-9]{5,15}")) {
                callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                        "The format of the phone number provided is incorrect."));
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            String verificationId = "verification-" + (verifications.size() + 1);
            synchronized (verifications) {
                verifications.put(verificationId, new String[]{phoneNumber, code});
                smsInbox.put(phoneNumber, code);
            }
            callbacks.onCodeSent(verificationId, new ForceResendingToken(phoneNumber));
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number the credential's code was sent to, or null when the code is not that one. */
    static String phoneOf(PhoneAuthCredential credential) {
        synchronized (verifications) {
            String[] sent = verifications.get(credential.verificationId);
            return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
        }
    }

    /** The Firebase user id of a phone number. */
    static String uidOf(String phoneNumber) {
        return "phone-" + phoneNumber.replace("+", "");
    }
}
