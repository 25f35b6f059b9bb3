/*
 * Binds a list of AttendanceRecord entries to profile_all_attendance_row rows, one row per list
 * element. onCreateViewHolder inflates a row, and the holder caches its views along with the date
 * view's original text colors. onBindViewHolder fills in the date and status, colors them by
 * status, alternates the row background by position parity and applies the Calibri typeface,
 * passing style argument 1 for the first row only. Row clicks go to the listener field with the
 * holder's adapter position when that field is non-null.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.AttendanceRecord;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

/**
 * Attendance Record History Adapter for the Profile section.
 */
public class AttendanceRecordAdapter extends RecyclerView.Adapter<AttendanceRecordAdapter.AttendanceViewHolder>
{
    /**
     * Backing list, read by index on every bind; the adapter keeps the reference it was given, so
     * later changes appear only after the RecyclerView is notified.
     */
    public List<AttendanceRecord> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Scratch drawable that is reassigned on every bind before use, so it carries nothing from one
     * row to the next.
     */
    private Drawable background;

    public AttendanceRecordAdapter(Context context, List<AttendanceRecord> items)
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
    public void onBindViewHolder(AttendanceViewHolder holder, int position)
    {
        holder.date.setText(items.get(position).getDate());
        holder.status.setText(items.get(position).getStatus());

        // The match ignores case, so "present" and "PRESENT" both take this branch, and a null
        // status would throw here. The date color is restored from the holder's saved colors
        // because a recycled holder may still carry the grey set in the last branch.
        if (items.get(position).getStatus().equalsIgnoreCase("Present"))
        {
            holder.date.setTextColor(holder.dateColors);
            holder.status.setTextColor(Color.parseColor("#0e8d64"));
        }
        else if (items.get(position).getStatus().equalsIgnoreCase("Leave"))
        {
            holder.date.setTextColor(holder.dateColors);
            holder.status.setTextColor(Color.parseColor("#e44146"));
        }
        else
        {
            holder.date.setTextColor(Color.parseColor("#444444"));
            holder.status.setTextColor(Color.parseColor("#444444"));
        }

        // True for position 0 and every even position, so backgrounds alternate: position 0 gets
        // gradient_shadow2, 1 gets gradient_shadow and 2 gets gradient_shadow2 again.
        if (position > 0 && position % 2 == 0 || position <= 0)
        {
            background = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        }
        else
        {
            background = ContextCompat.getDrawable(context, R.drawable.gradient_shadow);
        }

        // setBackground exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            holder.rowParent.setBackground(background);
        }
        else
        {
            holder.rowParent.setBackgroundDrawable(background);
        }

        // Only the first row passes style argument 1 for the date; the status line below makes the
        // same choice with a ternary.
        if (position == 0)
        {
            CommonUtil.setViewTypeface(context, holder.date, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        }
        else
        {
            CommonUtil.setViewTypeface(context, holder.date, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        }
        CommonUtil.setViewTypeface(context, holder.status, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, position == 0 ? 1 : 0);
    }

    public class AttendanceViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout rowParent;
        TextView date;
        TextView status;
        /**
         * Read from the freshly inflated layout before any bind changes it, so Present and Leave
         * rows can put back the layout's own date color.
         */
        ColorStateList dateColors;

        public AttendanceViewHolder(View itemView)
        {
            super(itemView);

            rowParent = (LinearLayout) itemView.findViewById(R.id.row_parent);
            itemView.findViewById(R.id.divider_end);

            date = (TextView) itemView.findViewById(R.id.date);
            dateColors = date.getTextColors();
            status = (TextView) itemView.findViewById(R.id.status);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listener != null)
                    {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item's
                        // position is not settled after a data change, so the listener can receive
                        // -1.
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.profile_all_attendance_row, parent, false);
        AttendanceViewHolder holder = new AttendanceViewHolder(view);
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
