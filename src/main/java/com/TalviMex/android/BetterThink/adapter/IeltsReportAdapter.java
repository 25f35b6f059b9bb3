/*
 * Binds report items to rows of custom_row_ielts_report. Each row shows a title, a score and a
 * circle with the title's first letter. Only the row's sheets button is clickable, and it reports
 * the clicked view and adapter position to a listener that is set later through
 * setOnItemClickListener.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.ReportItem;

import java.util.List;

public class IeltsReportAdapter extends RecyclerView.Adapter<IeltsReportAdapter.ViewHolder> {

    OnItemClickListener listener;
    /**
     * This is the caller's list itself, not a copy, so it must not shrink while the adapter still
     * reports the old size.
     */
    List<ReportItem> items;
    LayoutInflater inflater;

    public IeltsReportAdapter(Context context, List<ReportItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = items.get(position).getTitle();
        // Guards charAt(0) against a null or empty title; name.charAt(0) + "" turns the char into
        // a one-character string for setText.
        if (name != null && name.length() > 0) {
            holder.circle.setText(name.charAt(0) + "");
        } else {
            holder.circle.setText("");
        }
        holder.tv_title.setText(items.get(position).getTitle());
        holder.tv_score.setText(items.get(position).getScore());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_row_ielts_report, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final IeltsReportAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView circle, tv_title, tv_score;
        Button btn_sheets;

        public ViewHolder(View itemView) {
            super(itemView);

            circle = itemView.findViewById(R.id.circle);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_score = itemView.findViewById(R.id.tv_score);
            btn_sheets = itemView.findViewById(R.id.btn_sheets);

            // Only btn_sheets gets this handler, so taps elsewhere on the row reach no listener.
            btn_sheets.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The listener is optional; with none set, the tap is silently dropped, and the
                // position may be NO_POSITION during a pending removal.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
