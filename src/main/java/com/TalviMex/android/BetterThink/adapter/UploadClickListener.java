/*
 * Opens TestUploadMiddle for one schedule row, passing the row's name, ids and handle along with
 * the test taken id that ScheduleAdapter.handleTestJson stored. It reads items, context, dbHelper
 * and userId straight from the adapter when clicked, so position must still be in range for the
 * adapter's list at that time.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.TalviMex.android.BetterThink.test_platform.TestUploadMiddle;

class UploadClickListener implements View.OnClickListener {
    final ScheduleAdapter adapter;
    final int position;

    UploadClickListener(ScheduleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((Activity) adapter.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(adapter.context, TestUploadMiddle.class);
                intent.putExtra("test_name", adapter.items.get(position).getName());
                intent.putExtra("test_id", adapter.items.get(position).getTestId());
                intent.putExtra("main_cat_id", adapter.items.get(position).getMainCatId());
                intent.putExtra("handle", adapter.items.get(position).getHandle());
                // Quotes the filter values the same way as ScheduleAdapter.sqlLiteral, and looks
                // up the test taken id stored for this test and user.
                intent.putExtra("ttaken_id", adapter.dbHelper.getFirstValue("ttaken_table",
                        "ttaken_id", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(adapter.items.get(position).getTestId()))
                                + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(adapter.userId))));
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("boolFlag", false);
                intent.putExtra("lang", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                adapter.context.startActivity(intent);
            }
        });
    }
}
