package com.TalviMex.android.BetterThink.tooltip;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Help tooltips: a short text in a bubble beside a view (the analysis screen's "mark my answer
 * correct" help). A {@link Tooltip} describes it, {@link #create} puts it on a screen, where it
 * stays for its time or until a touch outside it, {@link #dismiss} or another tooltip takes it off.
 */
public final class TooltipHelper {

    private static final Map<Context, TooltipView> SHOWN = new WeakHashMap<>();

    private TooltipHelper() {
    }

    public enum TooltipGravity {LEFT, RIGHT, TOP, BOTTOM}

    public enum TooltipAnimation {DEFAULT, NONE}

    /** How the bubble is drawn. The bubble here is a plain box: it has no arrow or shadow. */
    public static class TooltipConfig {
        public TooltipConfig setArrow(boolean show, boolean fromTheme) {
            return this;
        }

        public TooltipConfig setShadow(boolean show, boolean fromTheme) {
            return this;
        }
    }

    /** What a tooltip shows, where and for how long. */
    public static class Tooltip {
        final int id;
        View anchor;
        TooltipGravity gravity = TooltipGravity.BOTTOM;
        long showFor = 3000;
        String text = "";
        int style;
        boolean clickable, outsideTouchable;
        boolean complete;

        public Tooltip(int id) {
            this.id = id;
        }

        public Tooltip attachTo(View anchor, TooltipGravity gravity) {
            this.anchor = anchor;
            this.gravity = gravity;
            return this;
        }

        /** @param showFor how long it stays, in ms */
        public Tooltip setConfig(TooltipConfig config, long showFor) {
            this.showFor = showFor;
            return this;
        }

        /** The fade-in time; the bubble here appears at once. */
        public Tooltip setShowDuration(long ms) {
            return this;
        }

        /** The fade-out time; the bubble here goes at once. */
        public Tooltip setHideDuration(long ms) {
            return this;
        }

        public Tooltip setText(String text) {
            this.text = text;
            return this;
        }

        /** @param style the style of the text (a TextView style) */
        public Tooltip setStyle(int style) {
            this.style = style;
            return this;
        }

        /** A tap on the bubble closes it. */
        public Tooltip setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /** A touch outside the bubble closes it. */
        public Tooltip setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Tooltip setAnimation(TooltipAnimation animation) {
            return this;
        }

        /** Completes the description; {@link TooltipHelper#create} then shows it. */
        public Tooltip show() {
            complete = true;
            return this;
        }
    }

    /** A tooltip put on a screen. */
    public static class TooltipView {
        final Context context;
        final Tooltip tooltip;
        PopupWindow popup;

        TooltipView(Context context, Tooltip tooltip) {
            this.context = context;
            this.tooltip = tooltip;
        }

        public void show() {
            dismiss(context);
            TextView text = new TextView(context, null, 0, tooltip.style);
            text.setText(tooltip.text);
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(tooltip.outsideTouchable);
            if (tooltip.clickable) {
                text.setOnClickListener(v -> hide());
            }
            View anchor = tooltip.anchor;
            if (tooltip.gravity == TooltipGravity.TOP) {
                text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popup.showAsDropDown(anchor, 0, -anchor.getHeight() - text.getMeasuredHeight(), Gravity.START);
            } else if (tooltip.gravity == TooltipGravity.LEFT || tooltip.gravity == TooltipGravity.RIGHT) {
                text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int x = tooltip.gravity == TooltipGravity.LEFT ? -text.getMeasuredWidth() : anchor.getWidth();
                popup.showAsDropDown(anchor, x, -(anchor.getHeight() + text.getMeasuredHeight()) / 2, Gravity.LEFT);
            } else {
                popup.showAsDropDown(anchor, 0, 0, Gravity.START);
            }
            SHOWN.put(context, this);
            anchor.postDelayed(this::hide, tooltip.showFor);
        }

        public void hide() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (SHOWN.get(context) == this) {
                SHOWN.remove(context);
            }
        }
    }

    public static TooltipView create(Context context, Tooltip tooltip) {
        return new TooltipView(context, tooltip);
    }

    /** Takes off the tooltip shown on the screen, if any. */
    public static void dismiss(Context context) {
        TooltipView shown = SHOWN.get(context);
        if (shown != null) {
            shown.hide();
        }
    }
}
