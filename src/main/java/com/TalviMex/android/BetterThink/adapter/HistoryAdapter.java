/*
 * Binds test-history entries to rows of custom_row_history in a RecyclerView. Each row shows the
 * title, score, a "date | type" line and a circle holding the title's first letter. The circle's
 * background cycles through three colors by position. The button label depends on the entry type.
 * Clicks on the button and on the top layout go to one listener, which the caller registers
 * through setOnItemClickListener. That listener gets the clicked view and the adapter position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.TestHistoryItem;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so changes the caller makes appear only after the
     * caller notifies the adapter.
     */
    List<TestHistoryItem> items;
    LayoutInflater inflater;
    /**
     * Stays null until setOnItemClickListener is called; clicks before then are ignored.
     */
    OnItemClickListener listener;

    public HistoryAdapter(Context context, List<TestHistoryItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row colors repeat every three positions; for example, position 4 gives 4 % 3 = 1, which
        // picks the purple circle.
        int colorState = position % 3;

        holder.title.setText(items.get(position).getTitle());
        // The null and empty check keeps charAt(0) from throwing on a missing or blank title; such
        // rows show an empty circle.
        if(items.get(position).getTitle() != null && !items.get(position).getTitle().isEmpty())
            holder.circle.setText(String.valueOf(items.get(position).getTitle().charAt(0)));
        else
            holder.circle.setText("");

        holder.score.setText(items.get(position).getScore());
        holder.date.setText(items.get(position).getDate() + " | " + items.get(position).getType());

        // The type must be non-null here, because equalsIgnoreCase is called on it; a "challenge"
        // entry in any letter case gets the "Scorecard" label.
        if (items.get(position).getType().equalsIgnoreCase("challenge")) {
            holder.analysisBtn.setText("Scorecard");
        } else {
            holder.analysisBtn.setText("Analysis");
        }

        // Positions are never negative, so the switch always matches one case and this starting
        // value is only a fallback.
        int colorId = R.drawable.circle_orange_tests;
        switch (colorState) {
            case 0:
                colorId = R.drawable.circle_orange_tests;
                break;
            case 1:
                colorId = R.drawable.circle_purple_tests;
                break;
            case 2:
                colorId = R.drawable.circle_maroon_tests;
                break;

        }

        holder.circle.setBackgroundResource(colorId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_row_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(HistoryAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both clickable areas share one handler, so the listener tells them apart by the view it
     * receives.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, score, date, circle;
        Button analysisBtn;
        RelativeLayout topLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            score = itemView.findViewById(R.id.tv_score);
            date = itemView.findViewById(R.id.tv_date);
            circle = itemView.findViewById(R.id.circle);
            analysisBtn = itemView.findViewById(R.id.analysis_btn);
            topLayout = itemView.findViewById(R.id.top_layout);

            analysisBtn.setOnClickListener(this);
            topLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
                // before the next layout.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
