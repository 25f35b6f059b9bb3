/*
 * Displays facility items, each as a name and an icon that is coloured when the facility is
 * available and dull otherwise. The icon is picked by the item's position, not by any field of the
 * item, so the items list has to follow the same order as the two icon arrays. Unavailable names
 * are also dimmed.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.nearest_center.model.FacilityItem;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.FacilityViewHolder> {
    public List<FacilityItem> items;
    Context context;
    LayoutInflater inflater;

    /**
     * Nine entries, paired index for index with inactiveIcons; a position of 9 or more throws
     * ArrayIndexOutOfBoundsException on bind.
     */
    int[] activeIcons = {R.drawable.icon_ac_color, R.drawable.icon_smart_color, R.drawable.icon_cpu_color, R.drawable.icon_cctv_color,
                        R.drawable.icon_pick_color, R.drawable.icon_late_color, R.drawable.icon_single_color,
                        R.drawable.icon_practice_color, R.drawable.icon_wifi_color};

    int[] inactiveIcons = {R.drawable.icon_ac_dull, R.drawable.icon_smart_dull, R.drawable.icon_cpu_dull, R.drawable.icon_cctv_dull,
                            R.drawable.icon_pick_dull, R.drawable.icon_late_dull, R.drawable.icon_single_dull,
                            R.drawable.icon_practice_dull, R.drawable.icon_wifi_dull};

    public FacilitiesAdapter(Context context, List<FacilityItem> list){
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FacilityViewHolder holder, int position) {
        // The font and colour are applied again on every bind, so a recycled row always matches.
        CommonUtil.setViewTypeface(context, holder.nameText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, Typeface.BOLD);
        holder.nameText.setText(items.get(position).getName());
        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.col444));
        // Only the string "1" counts as available; "0", "yes" or any other value takes the dull
        // branch. getAvailable must return non-null.
        if(items.get(position).getAvailable().equalsIgnoreCase("1")) {
            holder.icon.setImageResource(activeIcons[position]);
            // Both branches set alpha (1 or 0.35), so a recycled row never keeps the previous
            // item's dimming.
            holder.nameText.setAlpha(1f);
        }
        else {
            holder.icon.setImageResource(inactiveIcons[position]);
            holder.nameText.setAlpha(0.35f);
        }
    }

    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.nearest_centre_facilities_row, parent, false);
        FacilityViewHolder vh = new FacilityViewHolder(v);
        return vh;
    }

    public class FacilityViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;

        public FacilityViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.facility_icon);
            this.nameText = (TextView) itemView.findViewById(R.id.facility_name);
        }
    }
}
