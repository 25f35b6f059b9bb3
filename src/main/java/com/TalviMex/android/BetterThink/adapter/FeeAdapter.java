/*
 * Lists Fee entries as profile_fee_row rows showing a prefixed date, a prefixed amount and a
 * status badge. onBindViewHolder fills in the texts and hides the trailing divider on the last row
 * only. It then styles the row by status: Pending and Paid each get their own rounded badge
 * background and their own grey for the date and amount text. The holder caches the row views once
 * and passes clicks, with the adapter position, to the listener field when it is set.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.Fee;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

/**
 * Fee History Adapter for the Profile section.
 */
public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.FeeViewHolder>
{
    public List<Fee> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the badge drawable chosen for the current bind only.
     */
    private Drawable background;

    public FeeAdapter(Context context, List<Fee> items)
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
    public void onBindViewHolder(FeeViewHolder holder, int position)
    {
        // The prefixes are added here, so an amount of 500 is shown as "Amount: 500".
        holder.date.setText("Date: " + items.get(position).getDate());
        holder.amount.setText("Amount: " + items.get(position).getAmount());
        holder.status.setText(items.get(position).getStatus());

        // In a list of 3, only position 2 hides the divider. Both branches set visibility because
        // a recycled holder may come from any position.
        if (position == items.size() - 1)
        {
            holder.dividerEnd.setVisibility(View.GONE);
        }
        else
        {
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }

        // Reset first so that a status that is neither Pending nor Paid ends with no badge
        // background, rather than the one left by the holder's previous row. The match ignores
        // case, and a null status would throw.
        background = null;
        if (items.get(position).getStatus().equalsIgnoreCase("Pending"))
        {
            background = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_red);
            holder.date.setTextColor(Color.parseColor("#757575"));
            holder.amount.setTextColor(Color.parseColor("#757575"));
        }
        else if (items.get(position).getStatus().equalsIgnoreCase("Paid"))
        {
            background = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_green_fee);
            holder.date.setTextColor(Color.parseColor("#999999"));
            holder.amount.setTextColor(Color.parseColor("#999999"));
        }

        // setBackground exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable; both accept the null set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            holder.status.setBackground(background);
        }
        else
        {
            holder.status.setBackgroundDrawable(background);
        }

        CommonUtil.setViewTypeface(context, holder.date, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.amount, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.status, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    public class FeeViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout rowParent;
        View dividerEnd;
        TextView date;
        TextView amount;
        TextView status;


        public FeeViewHolder(View itemView)
        {
            super(itemView);

            rowParent = (RelativeLayout) itemView.findViewById(R.id.row_parent);

            dividerEnd = itemView.findViewById(R.id.divider_end);

            date = (TextView) itemView.findViewById(R.id.date);
            amount = (TextView) itemView.findViewById(R.id.amount);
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
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.profile_fee_row, parent, false);
        FeeViewHolder holder = new FeeViewHolder(view);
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
