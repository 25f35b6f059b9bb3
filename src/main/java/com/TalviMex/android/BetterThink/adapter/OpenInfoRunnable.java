/*
 * Opens the detail screen for the ScheduleAdapter row captured by an InfoClickListener. Items of
 * type 1 go to TestInfo with the test's id, language, mock flag and main category. Any other item
 * goes to WebLink with its link and header settings. The row is looked up when the runnable runs,
 * so it reads whatever item sits at that index then.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Intent;

import com.TalviMex.android.BetterThink.mainclasses.WebLink;
import com.TalviMex.android.BetterThink.test_platform.TestInfo;

class OpenInfoRunnable implements Runnable {
    final InfoClickListener clickListener;
    OpenInfoRunnable(InfoClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void run() {
        ScheduleAdapter adapter = clickListener.adapter;
        int position = clickListener.position;
        Intent intent;
        if (adapter.items.get(position).getItemType() == 1) {
            intent = new Intent(adapter.context, TestInfo.class);
            intent.putExtra("test_id", adapter.items.get(position).getTestId());
            intent.putExtra("lang", adapter.items.get(position).getLang());
            intent.putExtra("isMock", adapter.items.get(position).getIsMock());
            intent.putExtra("main_cat_id", adapter.items.get(position).getMainCatId());
            // These two extras are the same for every TestInfo launch from here, unlike the
            // item-derived ones around them.
            intent.putExtra("came_from_upcoming", 0);
            intent.putExtra("no_entry_in_database", true);
            intent.putExtra("main_cat_name", adapter.items.get(position).getMainCatName());
        } else {
            intent = new Intent(adapter.context, WebLink.class);
            intent.putExtra("link", adapter.items.get(position).getLink());
            intent.putExtra("header_txt", adapter.items.get(position).getHeaderText());
            intent.putExtra("is_header", adapter.items.get(position).getIsHeader());
        }
        adapter.context.startActivity(intent);
    }
}
