/*
 * Click handler for one ScheduleAdapter row that posts a StartTestRunnable for the stored position
 * to the UI thread. The adapter's context must be an Activity for the cast to succeed.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Activity;
import android.view.View;

class TestClickListener implements View.OnClickListener {
    final int position;
    final ScheduleAdapter adapter;
    TestClickListener(ScheduleAdapter scheduleAdapter, int position) {
        this.adapter = scheduleAdapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        ((Activity) adapter.context).runOnUiThread(new StartTestRunnable(this));
    }
}
