/*
 * Binds ResourceItem entries to rows with a title, an optional description, a coloured initial
 * circle and an optional icon. Row taps go to an optional ResourceClickListener. The circle colour
 * depends only on row position, so it does not follow an item when the list changes order.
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
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.model.ResourceItem;
import com.TalviMex.android.BetterThink.util.CommonUtil.FontType;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {
    List<ResourceItem> items = new ArrayList<>();
    LayoutInflater inflater;
    private ResourceClickListener listener;

    public ResourceAdapter(Context context, List<ResourceItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.resources_custom_row, parent, false);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {
        // Chooses one of three circle backgrounds: remainder 0 is orange, 1 is purple and 2 is
        // maroon. Position 7 gives 7 % 3 = 1, which is purple.
        int mod = position % 3;
        holder.titleView.setText(items.get(position).getTitle());
        holder.descriptionView.setText(items.get(position).getDescription());
        // An empty description sets its view to GONE, so it takes no space. A null description
        // would throw here.
        holder.descriptionView.setVisibility(items.get(position).getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        // Guards charAt(0), so an empty title shows an empty circle instead of throwing.
        if (!items.get(position).getTitle().isEmpty())
            holder.circleView.setText(String.valueOf(items.get(position).getTitle().charAt(0)));
        else
            holder.circleView.setText("");
        int color = R.drawable.circle_orange_tests;
        // There is no default case, so remainder 0 keeps the orange value set just above.
        switch (mod) {
            case 1:
                color = R.drawable.circle_purple_tests;
                break;
            case 2:
                color = R.drawable.circle_maroon_tests;
                break;
        }
        holder.circleView.setBackgroundResource(color);
        // Only an icon flag of exactly 1 shows the icon. Any other value hides it, which also
        // clears an icon left visible on a recycled row.
        if (items.get(position).getIconFlag() == 1) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setFont(FontType.AWESOME, Color.TRANSPARENT);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

    }

    public void setListener(ResourceClickListener listener) {
        this.listener = listener;
    }

    public interface ResourceClickListener {
        void onItemClick(View view, int position);
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {

        TextView circleView;
        TextView titleView;
        TextView descriptionView;
        CustomTextView iconView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            circleView = (TextView) itemView.findViewById(R.id.circle);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            iconView = (CustomTextView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored when no listener is set. The position passed on is the
                    // holder's current adapter position, which can be RecyclerView.NO_POSITION.
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
