/*
 * Lists notification records in custom_row_notification rows. A tap reports the row position to a
 * RowListener. A long press vibrates and signals the listener to enter multi-select, but only
 * while multiSelectEnabled is false. Callers may change the public items list and
 * multiSelectEnabled directly and then call refresh() to redraw every row.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.NotificationRecord;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter2 extends RecyclerView.Adapter<NotificationAdapter2.ViewHolder> {

    RowListener listener;
    /**
     * This class only reads the flag, in onLongClick, so callers are responsible for switching it
     * on and off.
     */
    public boolean multiSelectEnabled = false;
    /**
     * This is a copy of the constructor's list, so later edits must go through this field, which
     * callers can reach because it is public.
     */
    public List<NotificationRecord> items;
    LayoutInflater inflater;
    Context context;

    public interface RowListener {
        void onItemClick(View view, int position);
        /**
         * Within this adapter, isMultiSelectEnabled is always passed as true.
         */
        void onItemLongClick(View view, boolean isMultiSelectEnabled);
    }

    public NotificationAdapter2(List<NotificationRecord> items, Context context) {
        // Copying here means the caller's original list can change without affecting what this
        // adapter shows.
        this.items = new ArrayList<NotificationRecord>(items);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.dateIndicator.setText(items.get(position).getDateIndicator());
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_row_notification, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, so call refresh() after mutating items or
     * multiSelectEnabled.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RowListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView title, description;
        CustomTextView dateIndicator;

        public ViewHolder(View itemView) {
            super(itemView);

            dateIndicator = itemView.findViewById(R.id.dateIndicator);
            title = itemView.findViewById(R.id.notificationTitle);
            description = itemView.findViewById(R.id.notificationDescription);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Looks up the vibrator on every long press using the context given to the
            // constructor.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // While multi-select is already on, a long press neither vibrates nor notifies the
            // listener.
            if (!multiSelectEnabled) {
                // Vibrates for 100 milliseconds.
                v.vibrate(100L);
                if (listener != null) {
                    listener.onItemLongClick(view, true);
                }
            }
            // Returning false reports the long press as not consumed to the view system.
            return false;
        }
    }
}
