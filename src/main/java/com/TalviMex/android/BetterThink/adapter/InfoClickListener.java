/*
 * Click handler for one ScheduleAdapter row that posts an OpenInfoRunnable for the stored position
 * onto the UI thread. The adapter's context must be an Activity, or the cast fails.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Activity;
import android.view.View;

class InfoClickListener implements View.OnClickListener {
    final int position;
    final ScheduleAdapter adapter;
    InfoClickListener(ScheduleAdapter scheduleAdapter, int position) {
        this.adapter = scheduleAdapter;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        ((Activity) adapter.context).runOnUiThread(new OpenInfoRunnable(this));
    }
}
