/*
 * Shows leave records in rows of leave_record_row. Each row has a date range, a status text, a
 * month name and a batch name. A numeric status code picks the month badge's background and the
 * status text color. The adapter has no click handling.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.LeaveRecord;

import java.util.List;

public class LeaveRecordAdapter extends RecyclerView.Adapter<LeaveRecordAdapter.ViewHolder> {

    LayoutInflater inflater;
    /**
     * This is the caller's list by reference; the adapter never copies or edits it.
     */
    List<LeaveRecord> items;


    public LeaveRecordAdapter(Context context, List<LeaveRecord> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Produces text such as "<from> - <to>" from the two date getters, whatever format they
        // return.
        String date = items.get(position).getFromDate() + " - " + items.get(position).getToDate();
        String status = items.get(position).getStatus();
        String batchName = items.get(position).getBatchName();

        holder.date.setText(date);
        holder.status.setText(status);
        holder.monthName.setText(items.get(position).getMonthName());
        holder.batch_name.setText(batchName);

        // Codes 0, 1 and 2 map to yellow, green and red. Any other code changes neither background
        // nor color, so a recycled row keeps the styling it had before.
        if (items.get(position).getStatusCode() == 0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            // Color.parseColor takes "#RRGGBB" strings; these three literals must stay in that
            // form or it throws IllegalArgumentException.
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        } else if (items.get(position).getStatusCode() == 1) {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        } else if (items.get(position).getStatusCode() == 2) {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.leave_record_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView date, status, batch_name, monthName;

        public ViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            batch_name = itemView.findViewById(R.id.batch_name);
            monthName = itemView.findViewById(R.id.monthName);
        }
    }
}
