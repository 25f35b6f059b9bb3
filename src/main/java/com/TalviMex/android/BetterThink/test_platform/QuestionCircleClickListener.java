package com.TalviMex.android.BetterThink.test_platform;

import android.view.View;

/**
 * Click event for question chip
 */
class QuestionCircleClickListener implements View.OnClickListener {
    final QuestionCirclesUpdater updater;

    /**
     * @param updater the updater that created this listener
     */
    QuestionCircleClickListener(QuestionCirclesUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View ctv) {
        updater.bridge.host.navigateToQuestion(updater.first, updater.second, updater.third);
    }
}
