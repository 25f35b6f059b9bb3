/*
 * Binds PhaseData items to custom_row_writing_test rows. Each row has an icon with a two-line
 * label on a background that cycles through three colors, a title cut to 40 characters, a
 * direction glyph in the AWESOME font, and a status label that shows only when the status is
 * non-empty. Row taps go to the listener set through setOnItemClickListener.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class WritingTestAdapter extends RecyclerView.Adapter<WritingTestAdapter.ViewHolder> {

    OnItemClickListener listener;
    LayoutInflater inflater;
    /**
     * This is the caller's list by reference.
     */
    List<PhaseData> listItems;

    public WritingTestAdapter(Context context, List<PhaseData> items) {
        this.inflater = LayoutInflater.from(context);
        this.listItems = items;
        int[] strip_colors = new int[]{
                ContextCompat.getColor(context, R.color.strip_color_first),
                ContextCompat.getColor(context, R.color.strip_color_second),
                ContextCompat.getColor(context, R.color.strip_color_third),
                ContextCompat.getColor(context, R.color.strip_color_fourth),
                ContextCompat.getColor(context, R.color.strip_color_fifth),
                ContextCompat.getColor(context, R.color.strip_color_sixth)
        };
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Icon colors repeat every three rows; for example, position 7 gives 7 % 3 = 1, which
        // picks purple.
        int colorState = position % 3;

        // Positions are non-negative, so one switch case always matches and this starting value is
        // only a fallback.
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

        listItems.get(position).getTitle();
        // Joins icon title and subtitle with a newline, so the icon shows them on two lines.
        String text = listItems.get(position).getIconTitle() + "\n" +  listItems.get(position).getIconSubtitle();
        holder.tv_icon.setText(text);
        holder.tv_icon.setBackgroundResource(colorId);

        String title = listItems.get(position).getTitle();
        // Keeps at most the first 40 characters; for example, a 55-character title shows
        // characters 0–39, and shorter titles are unchanged. The title must be non-null.
        title = title.substring(0, Math.min(title.length(), 40));
        holder.test_name.setText(title);
        holder.direction.setFont(CommonUtil.FontType.AWESOME, 0);
        // A null or empty status hides the label and a non-empty one shows it. Each branch checks
        // the current visibility first, so it is changed only when it differs.
        if (listItems.get(position).getStatus() != null){

            if (!listItems.get(position).getStatus().isEmpty()){
                if (holder.tv_test_status.getVisibility() == View.GONE)
                    holder.tv_test_status.setVisibility(View.VISIBLE);
            }else {
                if (holder.tv_test_status.getVisibility() == View.VISIBLE)
                    holder.tv_test_status.setVisibility(View.GONE);
            }

        }else {
            if (holder.tv_test_status.getVisibility() == View.VISIBLE)
                holder.tv_test_status.setVisibility(View.GONE);
        }
        // The text is set even when the label is hidden, so a recycled view never keeps an older
        // status.
        holder.tv_test_status.setText(listItems.get(position).getStatus());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_row_writing_test, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(WritingTestAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView tv_icon,direction;
        TextView test_name, tv_test_status;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_icon = itemView.findViewById(R.id.tv_icon);
            test_name = itemView.findViewById(R.id.test_name);
            direction = itemView.findViewById(R.id.direction);
            tv_test_status = itemView.findViewById(R.id.tv_test_status);

            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Taps with no listener are dropped; the position may be NO_POSITION while a
                // removal is pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
