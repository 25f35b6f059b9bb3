package com.TalviMex.android.BetterThink.headerSlider.transformer;

import android.view.View;

/**
 * A page transform of the header slider: moves, scales and fades a page by its position
 * (-1 to the left, 0 in view, 1 to the right).
 */
public abstract class BaseTransformer {

    protected abstract void transformPage(View page, float position);
}
