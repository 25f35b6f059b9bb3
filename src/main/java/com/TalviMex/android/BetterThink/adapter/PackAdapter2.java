/*
 * Binds Pack items to custom_row_packs rows. Each row shows the pack title and a circle with the
 * title's first letter. The circle cycles through three background colors by position. Each row
 * also has an icon view drawn in the AWESOME font. A tap anywhere on the row goes to the listener
 * set through setOnItemClickListener, with the adapter position.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.Pack;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class PackAdapter2 extends RecyclerView.Adapter<PackAdapter2.ViewHolder> {

    OnItemClickListener listener;
    /**
     * This is the caller's list by reference.
     */
    List<Pack> items;
    LayoutInflater inflater;

    public PackAdapter2(List<Pack> listItems, Context context) {
        this.items = listItems;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Colors repeat every three rows; for example, position 5 gives 5 % 3 = 2, which picks
        // maroon.
        int colorState = position % 3;

        holder.titleTextView.setText(items.get(position).getTitle());
        // Only emptiness is checked here, so every pack title must be non-null or isEmpty()
        // throws.
        if(!items.get(position).getTitle().isEmpty())
            holder.circleTextView.setText(String.valueOf(items.get(position).getTitle().charAt(0)));
        else
            holder.circleTextView.setText("");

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

        holder.circleTextView.setBackgroundResource(colorId);
        // Sets the icon's font on every bind, so recycled holders always render with the AWESOME
        // font.
        holder.iconTextView.setFont(CommonUtil.FontType.AWESOME,0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_row_packs, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(PackAdapter2.OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView circleTextView, titleTextView;
        CustomTextView iconTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            circleTextView = itemView.findViewById(R.id.circle);
            titleTextView = itemView.findViewById(R.id.title);
            iconTextView = itemView.findViewById(R.id.icon);

            // The whole row is the click target; no child view has its own handler.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Taps with no listener set are ignored; the position can be NO_POSITION if the
                // item was just removed.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
