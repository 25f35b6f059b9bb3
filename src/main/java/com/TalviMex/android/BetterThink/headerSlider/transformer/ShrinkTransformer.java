/*
 * Shrinks, slides inward and fades a slider page while it lies within one page width of the
 * centre, and leaves pages farther out unchanged.
 */
package com.TalviMex.android.BetterThink.headerSlider.transformer;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class ShrinkTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View page, float area) {

        if (area >= -1 && area <= 1) {
            float maxScale = 1f;
            float minScale = 0.85f;
            float top = page.getHeight();
            // Scale falls by the distance from the centre but never below 0.85; e.g. area 0.1
            // gives 0.9, and area 0.5 gives 0.85.
            float scale = Math.max(minScale, maxScale - Math.abs(area));
            float vertMargin = top * (1 - scale) / 2;
            float horzMargin = page.getWidth() * (1 - scale) / 2;
            ViewHelper.setPivotY(page, 0.5f * top);
            // Pages on the left move right and pages on the right move left, which pulls them
            // toward the centre as they shrink.
            if (area < 0)
                ViewHelper.setTranslationX(page, horzMargin - vertMargin / 2);
            else
                ViewHelper.setTranslationX(page, -horzMargin + vertMargin / 2);
            ViewHelper.setScaleX(page, scale);
            ViewHelper.setScaleY(page, scale);
            // Maps scale 0.85..1 onto alpha 0.5..1; e.g. scale 0.9 gives 0.05/0.15*0.5+0.5, about
            // 0.67.
            ViewHelper.setAlpha(page, (scale - minScale) / (maxScale - minScale) * 0.5f + 0.5f);
        }
    }
}
