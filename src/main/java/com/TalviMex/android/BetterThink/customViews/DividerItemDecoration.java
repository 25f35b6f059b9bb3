/*
 * Draws a Drawable divider between the items of a RecyclerView driven by a LinearLayoutManager.
 * getItemOffsets reserves the space and onDrawOver paints into it. getOrientation chooses between the
 * divider's intrinsic height above each item and its intrinsic width to the left of it. Optional
 * flags add a divider before the first attached child and after the last one. A null drawable
 * turns both methods into plain superclass behaviour, and any other layout manager throws
 * IllegalStateException.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

	public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	/**
	 * Both flags only change drawing; getItemOffsets never reads them, so no extra space is
	 * reserved for the first or last divider.
	 */
	private boolean showFirstDivider = false;
	private boolean showLastDivider = false;
	
	public DividerItemDecoration(Drawable divider) {
		this.divider = divider;
	}
	
	public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
		this(divider);
		this.showFirstDivider = showFirstDivider;
		this.showLastDivider = showLastDivider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
        	return;
        }
        // No space is reserved when parent.getChildAdapterPosition(view) returns less than 1, whatever the flags are.
        if (parent.getChildAdapterPosition(view) < 1) {
        	return;
        }

        // With a 2 px tall drawable in a vertical list, each counted item gets a 2 px gap above
        // it.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
	    	outRect.top = divider.getIntrinsicHeight();
		} else {
			outRect.left = divider.getIntrinsicWidth();
		    }
	}

	@Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        // For a vertical list, left and right stay fixed at the padded width for every divider;
        // 1080 px width with 16 px padding on each side gives 16 to 1064.
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // This iterates over attached children, not adapter positions; starting at 1 skips the
        // first visible child unless showFirstDivider is set.
        for (int i = (showFirstDivider ? 0 : 1); i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider sits just above the child's top margin: top 200, margin 8 and size 2
                // paint from 190 to 192, inside the gap from getItemOffsets.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            }
            else { //horizontal
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (showLastDivider && childCount > 0) {
            // The last divider goes past the last child's margin, into space that getItemOffsets
            // did not reserve.
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { // horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

	private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // Callers compare this value with LinearLayoutManager.VERTICAL; anything else is
            // treated as horizontal.
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
