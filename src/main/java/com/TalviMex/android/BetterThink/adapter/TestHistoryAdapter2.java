/*
 * A ListView BaseAdapter that shows NotificationItem2 entries in test_history_list_row rows, each
 * with the test name and score-card time. It uses the holder-in-tag pattern: row views are looked
 * up once when inflated and then reused. The date view and download button are hidden on every
 * bind.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.NotificationItem2;

import java.util.ArrayList;

public class TestHistoryAdapter2 extends BaseAdapter {
    Context context;
    ArrayList<NotificationItem2> testNotificationItems;
    LayoutInflater inflater;

    public TestHistoryAdapter2(Context context){
        this.context = context;
        // The list starts empty, and this class adds nothing to it, so anything shown must be put
        // into testNotificationItems from the same package.
        this.testNotificationItems = new ArrayList<NotificationItem2>();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return testNotificationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return testNotificationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated only when no recycled view is offered. Its child lookups are
        // cached in a ViewHolder stored as the view's tag, and later binds read the holder back
        // instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.test_history_list_row, parent, false);

            holder.testName = (TextView) convertView.findViewById(R.id.test_name);
            holder.scoreCardTimeTextView = (TextView) convertView.findViewById(R.id.score_card_time);
            holder.tvDate = (TextView) convertView.findViewById(R.id.date);
            holder.downloadBtn = (Button) convertView.findViewById(R.id.download_btn);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A focusable button inside a ListView row keeps the row from receiving item clicks, so
        // focus is turned off.
        holder.downloadBtn.setFocusable(false);

        // The button and date are hidden on every bind, so recycled rows stay hidden as well.
        holder.downloadBtn.setVisibility(View.GONE);

        holder.tvDate.setVisibility(View.GONE);


        holder.testName.setText(testNotificationItems.get(position).getTestName());
        holder.scoreCardTimeTextView.setText(testNotificationItems.get(position).getScoreCardTime());



        return convertView;
    }


    class ViewHolder {

        TextView scoreCardTimeTextView, testName, tvDate;
        Button downloadBtn;
    }


}
