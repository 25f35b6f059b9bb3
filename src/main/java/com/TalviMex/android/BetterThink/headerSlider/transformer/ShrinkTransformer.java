package com.TalviMex.android.BetterThink.headerSlider.transformer;

import android.view.View;

import c.d.c.a_2;

public class ShrinkTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View page, float area) {

        if (area >= -1 || area <= 1) {
            float maxScale = 1f;
            float minScale = 0.85f;
            float top = page.getHeight();
            float scale = Math.max(minScale, maxScale - Math.abs(area));
            float vertMargin = top * (1 - scale) / 2;
            float horzMargin = page.getWidth() * (1 - scale) / 2;
            a_2.c(page, 0.5f * top);
            if (area < 0)
                a_2.i(page, horzMargin - vertMargin / 2);
            else
                a_2.i(page, -horzMargin + vertMargin / 2);
            a_2.g(page, scale);
            a_2.h(page, scale);
            a_2.a(page, (scale - minScale) / (maxScale - minScale) * 0.5f + 0.5f);
        }
    }
}
