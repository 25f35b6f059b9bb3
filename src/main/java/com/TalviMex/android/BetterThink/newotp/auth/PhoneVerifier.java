/*
 * Runs Firebase phone-number sign-in for an Activity and reports every outcome through a single
 * AuthResultCallback. sendCode asks Firebase to send an SMS code. Firebase's callbacks then either
 * report "onCodeSent" and store the verification id and resend token, report
 * "onVerificationFailed", or supply a credential directly. verifyCode turns the user's code and
 * the stored id into a credential, and signInWithCredential reports success with the user's uid as
 * the state, or failure as "failure". The stored number and token decide whether a later sendCode
 * is a resend.
 */
package com.TalviMex.android.BetterThink.newotp.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import java.util.concurrent.TimeUnit;

public class PhoneVerifier {
    /**
     * Cast to Activity when starting verification and when listening for sign-in, so it must be an
     * Activity.
     */
    private Context context;
    private final AuthResultCallback callback;
    private FirebaseAuth auth;
    private String verificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * Both start empty so isResend cannot match before the first send; each send overwrites them.
     */
    String phoneNumber = "";
    String countryCode = "";

    public PhoneVerifier(AuthResultCallback authResultCallback, Context context) {
        this.callback = authResultCallback;
        this.context = context;
        createCallbacks();
    }

    private void createCallbacks() {
        auth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Called when Firebase verifies the number without the user typing the code, which
                // signs in straight away.
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Reports failure with state "onVerificationFailed" and empty number fields,
                // whatever the exception type.
                callback.onAuthResult(false, "onVerificationFailed", "", "");

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (e instanceof FirebaseTooManyRequestsException) {
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // isSuccess is false here because the code has only been sent; the state string,
                // not the flag, marks this step.
                callback.onAuthResult(false, "onCodeSent", countryCode, phoneNumber);
                PhoneVerifier.this.verificationId = verificationId;
                resendToken = token;
            }
        };
    }

    public void verifyCode(String verificationCode) {

        try {
            // Uses the id stored by onCodeSent; any exception while building the credential is
            // reported as state "connection".
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
            signInWithCredential(credential);

        } catch (Exception e) {
            callback.onAuthResult(false, "connection", "", "");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "verifyPhoneNumberWithCode ", "exception " + e.toString());

        }
    }

    private void signInWithCredential(PhoneAuthCredential credential) {

        try {
            auth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = task.getResult().getUser();
                                callback.onAuthResult(true, user.getUid(), countryCode, phoneNumber);
                            } else {
                                callback.onAuthResult(false, "failure", "", "");
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                }
                            }
                        }
                    });

        } catch (Exception e) {

            // Errors thrown before the task starts are only logged; the callback is not called.
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "signInWithPhoneAuthCredential ", "Exception " + e.toString());

        }

    }

    public boolean isResend(String cC, String mobileNo) {

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mobile ", "isResend " + cC + mobileNo);


        // A resend needs the same non-empty country code and number as the last send, compared
        // ignoring case, plus a token from an earlier onCodeSent.
        if (!TextUtils.isEmpty(cC) && !TextUtils.isEmpty(mobileNo) && cC.equalsIgnoreCase(countryCode)
                && mobileNo.equalsIgnoreCase(phoneNumber) && resendToken != null
        ) {
            return true;
        } else {
            return false;
        }
    }


    public void resendCode(String cC, String mobileNo)
    {
        countryCode = cC;
        phoneNumber = mobileNo;

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mobile ", "resendVerificationCode " + countryCode + phoneNumber);
        // The country code and number are joined with no separator; passing the saved token asks
        // Firebase to send a new code to the same number, and 120 seconds is how long Firebase
        // waits for automatic SMS code detection.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                cC + mobileNo,
                120,
                TimeUnit.SECONDS,
                (Activity) context,
                callbacks,
                resendToken);
    }

    public void sendCode(String cC, String mobileNo) {

        if (isResend(cC, mobileNo)) {
            resendCode(cC,mobileNo);
        }
        else {
            countryCode = cC;
            phoneNumber = mobileNo;
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mobile ", "sendVerificationCode " + countryCode + phoneNumber);

            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    cC + mobileNo,
                    120,
                    TimeUnit.SECONDS,
                    (Activity) context,
                    callbacks);

        }

    }


    public interface AuthResultCallback {
        void onAuthResult(Boolean isSuccess, String state, String countryCode, String phoneNumber);
    }
}
