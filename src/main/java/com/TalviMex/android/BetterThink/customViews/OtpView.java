package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.util.AttributeSet;

/** Four boxes for the four-digit code the server sends; the listener gets the code once all are filled. */
public class OtpView extends CodeBoxes {

    public interface OtpListener {
        void onFourDigitOtpEntered(String otp);
    }

    private OtpListener listener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }

    public void setCustomInterface(OtpListener listener) {
        this.listener = listener;
    }

    /** Empties the boxes for a new code. */
    public void clearOtp() {
        clear();
    }

    @Override
    void onCodeComplete(String code) {
        if (listener != null) {
            listener.onFourDigitOtpEntered(code);
        }
    }
}
