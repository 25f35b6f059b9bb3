/*
 * Zooms and pans by changing the view's own scale and translation properties, not the image
 * matrix, so the whole view grows around its pivot.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that zooms with two fingers (1x to 4x) and pans with one while zoomed. */
public class TouchImageViewNew2 extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageViewNew2(Context context) {
        this(context, null);
    }

    public TouchImageViewNew2(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current one times the gesture's factor, held between 1 and
                // 4.
                float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                // Returning to 1x also puts the view back in place.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only with one finger, so a pinch does not also pan.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && getScaleX() > 1f) {
            // Raw screen coordinates are used because the view itself moves; positions relative to
            // it would shift under the finger.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Always true, so the view receives every event of each gesture.
        return true;
    }
}
