/*
 * Pinches update scale and collect the step in zoom, and one-finger moves while zoomed add a
 * translation. apply folds zoom into the shown image matrix and empties it, so zoom only holds the
 * change since the last apply.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that fits the view and can be pinched to zoom (1x to 4x) and dragged while zoomed. */
public class TouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step that keeps scale between 1 and 4: at scale 3 a gesture factor of 2
                // would give 6, clamped to 4, so the step is 4/3.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            apply();
        }
        // Recorded on every event, down included, so the first move pans by its own distance only.
        lastX = event.getX();
        lastY = event.getY();
        // Claiming the down event keeps move events coming; while zoomed every touch is kept.
        return scale > 1f || scaleDetector.isInProgress() || super.onTouchEvent(event)
                || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void apply() {
        // Back at 1x, the matrix is dropped and the image is fitted again.
        if (scale <= 1f) {
            zoom.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        // Zooming starts from the fitted image
        Matrix fitted = new Matrix(getImageMatrix());
        setScaleType(ScaleType.MATRIX);
        fitted.postConcat(zoom);
        setImageMatrix(fitted);
        zoom.reset();
    }
}
