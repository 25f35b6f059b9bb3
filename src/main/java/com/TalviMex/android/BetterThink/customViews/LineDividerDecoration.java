/*
 * getItemOffsets reserves a gap of the divider's height under rows and, when asked, above the
 * first row; onDraw paints the drawable into exactly those gaps. Both use the same conditions, so
 * they must change together.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable (a line) between the rows of a vertical list; above the first row and below the
 * last one only when asked.
 */
public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirst;
    private final boolean showLast;

    public LineDividerDecoration(Drawable divider, boolean showFirst, boolean showLast) {
        this.divider = divider;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    /**
     * Drawables without an intrinsic height report -1; the floor of 1 still gives a one-pixel
     * line, as for a plain colour drawable.
     */
    private int height() {
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and gets no gap.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position == 0 && showFirst) {
            outRect.top = height();
        }
        // With five items and showLast false, positions 0 to 3 get a bottom gap and position 4
        // none.
        if (position < state.getItemCount() - 1 || showLast) {
            outRect.bottom = height();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Lines span the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && showFirst) {
                divider.setBounds(left, child.getTop() - height(), right, child.getTop());
                divider.draw(canvas);
            }
            if (position < state.getItemCount() - 1 || showLast) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + height());
                divider.draw(canvas);
            }
        }
    }
}
