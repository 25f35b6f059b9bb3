/*
 * Binds TestHistoryItem entries to custom_row_upcoming rows showing the test name, a circle
 * holding the name's first character, the date and a question count, with the score view hidden.
 * The circle background cycles through three drawables by position. The holder only looks up views
 * and sets no click handling, and the adapter exposes no listener.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

/**
 * This Adapter is used for binding the Upcoming Test module.
 */
public class UpcomingTestAdapter extends RecyclerView.Adapter<UpcomingTestAdapter.UpcomingViewHolder>
{
    LayoutInflater inflater;
    List<TestHistoryItem> items;

    public UpcomingTestAdapter(Context context, List<TestHistoryItem> items)
    {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UpcomingViewHolder holder, int position)
    {
        // Computes position % 3 to cycle the circle background: 0 uses circle_orange_tests, 1 uses
        // circle_purple_tests and 2 uses circle_maroon_tests, so position 4 gets the purple
        // circle.
        int x = position % 3;
        holder.title.setText(items.get(position).getTestName());

        // The test name must be non-null and non-empty, because charAt(0) throws
        // StringIndexOutOfBoundsException on an empty name, both in this log call and on the next
        // line.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "String.valueOf(list.get(position).getTest_name().charAt(0)) ", " " + String.valueOf(items.get(position).getTestName().charAt(0)));
        holder.circle.setText(String.valueOf(items.get(position).getTestName().charAt(0)));
        // Hidden on every bind, so these rows never show a score, even on a recycled holder.
        holder.score.setVisibility(View.GONE);
        holder.date.setText(items.get(position).getDate());
        // For example, a count of 20 is shown as "20 Questions".
        holder.questionCount.setText(items.get(position).getQuestionCount() + " Questions");

        switch (x)
        {
            case 0:
                holder.circle.setBackgroundResource(R.drawable.circle_orange_tests);
            break;
            case 1:
                holder.circle.setBackgroundResource(R.drawable.circle_purple_tests);
            break;
            case 2:
                holder.circle.setBackgroundResource(R.drawable.circle_maroon_tests);
            break;
        }
    }

    @Override
    public UpcomingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.custom_row_upcoming, parent, false);
        UpcomingViewHolder holder = new UpcomingViewHolder(view);
        return holder;
    }

    class UpcomingViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView score;
        TextView date;
        TextView questionCount;
        TextView circle;

        public UpcomingViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_title);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            questionCount = (TextView) itemView.findViewById(R.id.tv_question);
            circle = (TextView) itemView.findViewById(R.id.circle);
        }
    }
}
