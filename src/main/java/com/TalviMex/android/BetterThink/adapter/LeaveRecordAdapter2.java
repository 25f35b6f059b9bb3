/*
 * Shows one leave_record_row per LeaveRecord with the batch name, a "date - year" line, the status
 * text and the month name. Styling is chosen by the numeric status code, not by the status text.
 * Codes 0, 1 and 2 each set a background drawable on the month label and a text color on the
 * status. The holder finds its four text views once, and row clicks pass the adapter position to
 * the listener field when it is non-null.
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
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class LeaveRecordAdapter2 extends RecyclerView.Adapter<LeaveRecordAdapter2.LeaveViewHolder>
{
    public List<LeaveRecord> items;
    LayoutInflater inflater;
    Context context;

    public LeaveRecordAdapter2(Context context, List<LeaveRecord> items)
    {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder holder, int position)
    {
        holder.batchName.setText(items.get(position).getBatchName());
        // Date and year are joined with " - " between them, so both values appear on one line.
        holder.date.setText(items.get(position).getDate() + " - " + items.get(position).getYear());
        holder.status.setText(items.get(position).getStatus());
        holder.monthName.setText(items.get(position).getMonthName());

        // Code 0 uses yellow_state, 1 uses green_state and 2 uses red_state. Any other code sets
        // neither the background nor the color, so the row keeps whatever its views last had: the
        // layout defaults on a fresh holder, or a previous record's styling on a recycled one.
        if (items.get(position).getStatusCode() == 0)
        {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        }
        else if (items.get(position).getStatusCode() == 1)
        {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        }
        else if (items.get(position).getStatusCode() == 2)
        {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

        // All four text views get the Calibri typeface with argument 0 on every bind, regardless
        // of the status code.
        CommonUtil.setViewTypeface(context, holder.batchName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.date, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.status, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.monthName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    public class LeaveViewHolder extends RecyclerView.ViewHolder
    {
        TextView date, batchName, monthName;
        TextView status;

        public LeaveViewHolder(View itemView)
        {
            super(itemView);

            batchName = (TextView) itemView.findViewById(R.id.batch_name);
            date = (TextView) itemView.findViewById(R.id.date);
            monthName = (TextView) itemView.findViewById(R.id.monthName);
            status = (TextView) itemView.findViewById(R.id.status);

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
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.leave_record_row, parent, false);
        LeaveViewHolder holder = new LeaveViewHolder(view);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Item click listener.
     */
    private OnItemClickListener listener;
}
