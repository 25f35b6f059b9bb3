package com.TalviMex.android.BetterThink.headerSlider.transformer;

import android.view.View;

import c.d.c.a_2;

public class ZoomTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {

        float scale = Math.abs(position) + 1;

        a_2.g(view, scale);
        a_2.h(view, scale);
        a_2.b(view, view.getWidth() * 0.5f);
        a_2.c(view, view.getWidth() * 0.5f);

        if (position < -1 || position > 1) {
            a_2.a(view, 0);
        } else {
            a_2.a(view, 1 - (scale - 1));
        }

        if (position < -0.9)
            a_2.i(view, view.getWidth() * position);
    }
}
