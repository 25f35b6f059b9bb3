/*
 * Lists pack names as RecyclerView rows, each with a colored circle holding the name's first
 * letter, the name in upper case and a font-icon label. Row taps go through the holder to one
 * optional listener, which gets the adapter position so it can look the name up in the same list.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {
    List<String> packNames;
    LayoutInflater inflater;
    PackClickListener listener;
    /**
     * Five circle colors, picked in turn by position.
     */
    int[] colors;

    public PackAdapter(List<String> items, Context context) {
        packNames = items;
        inflater = LayoutInflater.from(context);
        colors = new int[]{Color.parseColor("#DF6D21"), Color.parseColor("#714F98"), Color.parseColor("#39A8E2"), Color.parseColor("#51C091"), Color.parseColor("#E5484B")};
    }

    @Override
    public int getItemCount() {
        return packNames.size();
    }

    public void setOnItemClickListener(PackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        // Each name must be non-empty, because charAt(0) throws on an empty string.
        String circleLetter = packNames.get(position).charAt(0) + "";

        holder.circleText.setText(circleLetter.toUpperCase());
        // Cycles through the five colors: position 7 gives index 2, the third color, so
        // neighbouring rows always differ.
        holder.circleText.setBackgroundColor(colors[position % 5]);

        String packName = packNames.get(position);

        // Underscores become spaces for display only, and the list keeps the original name; for
        // example "gk_pack" shows as "GK PACK".
        if (packName.contains("_"))
            packName = packName.replace("_", " ");

        holder.titleText.setText(packName.toUpperCase());
        holder.iconText.setFont(
                CommonUtil.FontType.AWESOME, Typeface.NORMAL);
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row_packs, parent, false);
        return new PackViewHolder(view);
    }

    class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView iconText;
        TextView circleText, titleText;

        public PackViewHolder(View itemView) {
            super(itemView);

            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
            circleText = (TextView) itemView.findViewById(R.id.circle);
            titleText = (TextView) itemView.findViewById(R.id.title);
            iconText = (CustomTextView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface PackClickListener {
        void onItemClick(View v, int position);
    }
}
