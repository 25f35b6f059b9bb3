package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;

/**
 * A password field with an eye at its end: a tap on the eye shows the password as text, another
 * hides it again. The cursor stays where it was.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {
    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int SHOWN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    private boolean passwordVisible;

    public ShowHidePasswordEditText(Context context) {
        this(context, null);
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setInputType(HIDDEN);
        updateEye();
    }

    /** Shows or hides the password, as a tap on the eye does. */
    public void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        int selection = getSelectionStart();
        setInputType(visible ? SHOWN : HIDDEN);
        if (selection >= 0 && getText() != null && selection <= getText().length()) {
            setSelection(selection);
        }
        updateEye();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable eye = getCompoundDrawablesRelative()[2];
        if (eye != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingEnd() - eye.getBounds().width()) {
            setPasswordVisible(!passwordVisible);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateEye() {
        Drawable eye = ContextCompat.getDrawable(getContext(), passwordVisible ? R.drawable.ic_eye_open : R.drawable.ic_eye_closed);
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, eye, null);
    }
}
