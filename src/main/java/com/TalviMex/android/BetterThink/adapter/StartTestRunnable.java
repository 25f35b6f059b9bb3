/*
 * Launches TestPlatform for the ScheduleAdapter row captured by a TestClickListener. It passes
 * fixed resume extras, the item's test id, mock flag and main category, and a ttaken_id read from
 * ttaken_table for that test and the adapter's user.
 */
package com.TalviMex.android.BetterThink.adapter;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.TalviMex.android.BetterThink.test_platform.TestPlatform;
import com.TalviMex.android.BetterThink.util.CommonUtil;

class StartTestRunnable implements Runnable {
    final TestClickListener clickListener;
    StartTestRunnable(TestClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void run() {
        ScheduleAdapter adapter = clickListener.adapter;
        int position = clickListener.position;
        Intent intent = new Intent(adapter.context, TestPlatform.class);
        intent.putExtra("btn", "Resume");
        intent.putExtra("testattempted", "");
        intent.putExtra("test_id", adapter.items.get(position).getTestId());
        intent.putExtra("boolFlag", true);
        intent.putExtra("isMock", adapter.items.get(position).getIsMock());
        intent.putExtra("no_entry_in_database", false);
        intent.putExtra("main_cat_name", adapter.items.get(position).getMainCatName());
        intent.putExtra("main_cat_id", adapter.items.get(position).getMainCatId());
        // DatabaseUtils.sqlEscapeString turns both values into quoted SQL string literals, so the
        // where clause compares test_id and user_id against quoted text. The value found is logged
        // and then sent as ttaken_id.
        String ttaken = adapter.dbHelper.getFirstValue("ttaken_table", "ttaken_id"
                , "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(adapter.items.get(position).getTestId()))
                        + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(adapter.userId)));
        CommonUtil.logMessage(ERROR, "RAN", "ttaken=" + ttaken);
        intent.putExtra("ttaken_id", ttaken);
        adapter.context.startActivity(intent);
    }
}
