/*
 * Enlarges a slider page about its centre as it moves away from position 0, fades it as it goes,
 * and hides it beyond one page width.
 */
package com.TalviMex.android.BetterThink.headerSlider.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ZoomTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {

        // Scale grows with distance; e.g. position 0 gives 1, and position 0.5 gives 1.5.
        float scale = Math.abs(position) + 1;

        ViewHelper.setScaleX(view, scale);
        ViewHelper.setScaleY(view, scale);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);

        if (position < -1 || position > 1) {
            ViewHelper.setAlpha(view, 0);
        } else {
            // Works out to 1 minus |position|, so 0.5 gives alpha 0.5 and ±1 gives 0.
            ViewHelper.setAlpha(view, 1 - (scale - 1));
        }

        if (position < -0.9)
            ViewHelper.setTranslationX(view, view.getWidth() * position);
    }
}
