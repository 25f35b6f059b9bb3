/*
 * Draws a centred row of page markers for a ViewPager. setViewPager registers the view as the
 * pager's page-change listener and records the current item, onPageSelected replaces that index
 * and redraws, and onMeasure and onDraw read the page count from the pager's adapter each time
 * they run. The pager reference is the only state shared with the pager. release unregisters and
 * clears it, after which the count reads as zero and no squares are drawn.
 */
package com.TalviMex.android.BetterThink.splittransformation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One small square per page of a ViewPager, the current page's filled and the others outlined;
 * it follows the pager from setViewPager until release.
 */
public class SquareViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlined = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float square;
    private final float gap;
    private ViewPager pager;
    private int current;

    public SquareViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Side of a square, 8dp converted to pixels. On a 3x density screen that is 24px. The gap
        // and the outline stroke are derived from it.
        square = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        gap = square;
        filled.setColor(Color.WHITE);
        outlined.setColor(Color.WHITE);
        outlined.setStyle(Paint.Style.STROKE);
        // A quarter of the side, 2dp, is the outline's thickness, so unselected squares read as
        // hollow boxes of the same size.
        outlined.setStrokeWidth(square / 4);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unregisters from any earlier pager first, so the view never listens to two pagers at
        // once. viewPager must not be null, since its current item is read next.
        release();
        pager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /** Stops following the pager. */
    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
            pager = null;
        }
    }

    public int getPageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least one slot is measured, so an unattached or empty indicator still reserves one
        // square's size.
        int count = Math.max(getPageCount(), 1);
        // Example: 3 pages, with square and gap both 8dp, give 3*8 + 2*8 = 40dp, plus the left and
        // right padding.
        int width = (int) (count * square + (count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) square + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // With no pages, total is negative, but the loop below then runs zero times, so nothing is
        // drawn.
        float total = count * square + (count - 1) * gap;
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - square) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (square + gap);
            canvas.drawRect(x, top, x + square, top + square, i == current ? filled : outlined);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
