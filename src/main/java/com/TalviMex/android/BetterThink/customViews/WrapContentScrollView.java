package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose content may be as tall as it wants, as in NestedScrollView: a ScrollView
 * hands its content the height of the screen, and a list inside it then shows only the rows that
 * fit there. My profile (my_profile.xml) scrolls in it so that each section's list shows all its
 * rows: in a plain ScrollView the fee section, opened after the course section, lays out only its
 * first fee.
 */
public class WrapContentScrollView extends ScrollView {

    public WrapContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        int width = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
                + params.leftMargin + params.rightMargin + widthUsed, params.width);
        child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
