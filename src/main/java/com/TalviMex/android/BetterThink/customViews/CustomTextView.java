/*
 * Adds one call to a TextView that applies the typeface CommonUtil returns for a given font type.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.TalviMex.android.BetterThink.util.CommonUtil;

/**
 * TextView whose font is one of the app's asset fonts.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * style is a Typeface style constant passed through to setTypeface; 0 asks for the normal
     * style.
     */
    public void setFont(CommonUtil.FontType fontType, int style) {
        setTypeface(CommonUtil.getTypeface(getContext(), fontType), style);
    }
}
