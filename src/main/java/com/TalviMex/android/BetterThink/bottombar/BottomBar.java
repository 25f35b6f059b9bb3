/*
 * Lays out its children in one horizontal row and treats each child as a tab. Taps reach onClick,
 * which asks the interceptor first and then either calls select or tells the reselect listener.
 * select is the one place that moves currentPosition, recolours the tabs and tells the select
 * listener. Both colours come from resources when the bar is built, and only the active colour can
 * be changed later.
 */
package com.TalviMex.android.BetterThink.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.BetterThink.R;

/**
 * A bar of tabs along the bottom of the home screen. Its child views, in order, are the tabs
 * (position 0, 1, ...), each known by its id. A tap first asks the interceptor, then selects the
 * tab (OnTabSelectListener) or, when it is the selected one, reports a reselection.
 * {@link #selectTabAtPosition} selects without asking the interceptor. The selected tab shows the
 * active colour, the others the inactive one.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Index of the selected child; it starts at 0, so the first tab is selected until another is
     * chosen.
     */
    private int currentPosition;
    private int activeColor;
    private final int inactiveColor;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private TabSelectionInterceptor interceptor;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        activeColor = ContextCompat.getColor(context, R.color.white);
        inactiveColor = ContextCompat.getColor(context, R.color.inactive_color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child, whatever its type, becomes a tab that this bar listens to; updateTabs then
        // marks position 0 before any listener is set.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        // A listener set after inflation is told the current tab at once, so the screen can show
        // that tab without a tap; the count check keeps getCurrentTabId away from an empty bar.
        if (listener != null && getTabCount() > 0) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setActiveTabColor(int color) {
        activeColor = color;
        updateTabs();
    }

    public int getTabCount() {
        return getChildCount();
    }

    public int getCurrentTabId() {
        return getChildAt(currentPosition).getId();
    }

    public void selectTabAtPosition(int position, boolean animate) {
        // Out-of-range positions are ignored; choosing the position already current still calls
        // the select listener, unlike a tap on that tab.
        if (position < 0 || position >= getTabCount()) {
            return;
        }
        select(position);
    }

    @Override
    public void onClick(View tab) {
        int position = indexOfChild(tab);
        // The interceptor sees the current and tapped ids before anything changes; true drops the
        // tap entirely, reselection included.
        if (interceptor != null && interceptor.onInterceptTabSelection(getCurrentTabId(), tab.getId())) {
            return;
        }
        if (position == currentPosition) {
            if (reselectListener != null) {
                reselectListener.onTabReselected(tab.getId());
            }
        } else {
            select(position);
        }
    }

    private void select(int position) {
        currentPosition = position;
        updateTabs();
        if (selectListener != null) {
            selectListener.onTabSelected(getCurrentTabId());
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // setSelected lets state-list drawables on a tab follow the selection; only TextView
            // tabs also get the text colour.
            tab.setSelected(i == currentPosition);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == currentPosition ? activeColor : inactiveColor);
            }
        }
    }
}
