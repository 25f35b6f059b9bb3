package com.TalviMex.android.BetterThink.test_platform;

import android.view.View;
import android.widget.TextView;

/**
 * Click event for question chip
 */
class QuestionCircleClickListener implements View.OnClickListener {
    final QuestionCirclesUpdater updater;
    final int index;

    /**
     * @param updater the updater that created this listener
     * @param index   the index of the question of the circle
     */
    QuestionCircleClickListener(QuestionCirclesUpdater updater, int index) {
        this.updater = updater;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        updater.bridge.host.stopAudio();
        updater.bridge.host.refreshQuestionCircles();
        updater.bridge.host.selectQuestion(index, (TextView) view);
    }
}
