package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.util.AttributeSet;

/** Six boxes for the six-digit code of phone sign-in; the listener gets the code once all are filled. */
public class OtpViewSix extends CodeBoxes {

    public interface OtpSixListener {
        void onSixDigitOtpEntered(String otp);
    }

    private OtpSixListener listener;

    public OtpViewSix(Context context) {
        this(context, null);
    }

    public OtpViewSix(Context context, AttributeSet attrs) {
        super(context, attrs, 6);
    }

    public void setCustomInterface(OtpSixListener listener) {
        this.listener = listener;
    }

    /** Empties the boxes for a new code. */
    public void clearOtp() {
        clear();
    }

    @Override
    void onCodeComplete(String code) {
        if (listener != null) {
            listener.onSixDigitOtpEntered(code);
        }
    }
}
