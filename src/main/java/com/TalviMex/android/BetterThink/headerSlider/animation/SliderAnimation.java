package com.TalviMex.android.BetterThink.headerSlider.animation;

import android.view.View;

/** Fades a slide in when the slider turns to it. */
public class SliderAnimation {

    public void animate(View slide) {
        slide.setAlpha(0f);
        slide.animate().alpha(1f).setDuration(400).start();
    }
}
