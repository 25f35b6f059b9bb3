/*
 * Shows one row per Attendance entry with its batch name, its percentage as text and a ProgressBar
 * filled from the same percentage. The constructor loads three progress drawables once, ordered
 * low to high. onBindViewHolder parses the percentage string, chooses a drawable by threshold and
 * installs a fresh mutable copy of it on the bar. Row clicks go to a listener registered through
 * setOnItemClickListener, which is read only when a click happens, so it can be set at any time.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Attendance;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

/**
 * Batch Attendance Adapter for the Profile section.
 */
public class BatchAttendanceAdapter extends RecyclerView.Adapter<BatchAttendanceAdapter.BatchViewHolder>
{
    public List<Attendance> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Index 0 holds attendance_progress_red, 1 attendance_progress_yellow and 2
     * attendance_progress_green; the thresholds in onBindViewHolder depend on this order.
     */
    private Drawable[] progressDrawables;

    public BatchAttendanceAdapter(Context context, List<Attendance> items)
    {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        progressDrawables = new Drawable[] {
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_red),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_yellow),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_green)
        };
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BatchViewHolder holder, int position)
    {
        // The percentage must be a numeric string or parseFloat throws NumberFormatException. The
        // int cast drops the fraction, so "72.9" sets progress 72 while the label below shows
        // "72.9%".
        holder.progressBar.setProgress((int) Float.parseFloat(items.get(position).getPercentage()));
        holder.percentage.setText(items.get(position).getPercentage() + "%");
        holder.batchName.setText(items.get(position).getBatchName());

        float p = Float.parseFloat(items.get(position).getPercentage());

        // A value of 67 or more picks index 2, 34 up to just under 67 picks index 1, and anything
        // lower picks index 0; for example 50 gives index 1 and 33.9 gives index 0. Each bind
        // builds a new drawable from the constant state and mutates it, so bars in different rows
        // do not share one drawable's level state.
        if (p >= 67)
        {
            holder.progressBar.setProgressDrawable(progressDrawables[2].getConstantState().newDrawable().mutate());
        }
        else if (p >= 34)
        {
            holder.progressBar.setProgressDrawable(progressDrawables[1].getConstantState().newDrawable().mutate());
        }
        else
        {
            holder.progressBar.setProgressDrawable(progressDrawables[0].getConstantState().newDrawable().mutate());
        }

        CommonUtil.setViewTypeface(context, holder.percentage, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.batchName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    public class BatchViewHolder extends RecyclerView.ViewHolder
    {
        ProgressBar progressBar;
        TextView percentage, batchName;

        public BatchViewHolder(View itemView)
        {
            super(itemView);

            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            percentage = (TextView) itemView.findViewById(R.id.attendance_percentage);
            progressBar = (ProgressBar) itemView.findViewById(R.id.attendance_progress);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                    {
                        // The position is RecyclerView.NO_POSITION (-1) if the row's position is
                        // not settled after a data change.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public BatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.profile_attendance_row, parent, false);
        BatchViewHolder holder = new BatchViewHolder(view);
        return holder;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    /**
     * Item click listener.
     */
    private OnItemClickListener listener;

    /**
     * To set item click listener.
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        // Replaces any earlier listener; passing null turns click forwarding off.
        this.listener = listener;
    }
}
