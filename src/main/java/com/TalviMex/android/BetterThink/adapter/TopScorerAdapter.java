/*
 * Shows ComparisonItem rows for top scorers: the name, its first letter in a circle and four
 * values. The circle is recoloured by row position from a fixed list of four colours.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.model.ComparisonItem;

import java.util.List;

public class TopScorerAdapter extends RecyclerView.Adapter<TopScorerAdapter.TopScorerViewHolder> {
    LayoutInflater inflater;
    List<ComparisonItem> scorers;
    /**
     * Used in turn by row position; Color.parseColor reads each entry as #RRGGBB.
     */
    String[] colors = new String[]{"#e0b809", "#21ac73", "#6c4794", "#e03d38"};

    public TopScorerAdapter(Context context, List<ComparisonItem> scorers) {
        this.scorers = scorers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public TopScorerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.top_scorer_list_row, parent,
                false);

        return new TopScorerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopScorerViewHolder holder, int position) {
        // The name must be non-empty, since charAt(0) throws on an empty string.
        holder.letterView.setText(scorers.get(position).getName().charAt(0) + "");
        holder.nameView.setText(scorers.get(position).getName());
        holder.primaryView.setText(scorers.get(position).getPrimaryValue());
        holder.secondaryView.setText(scorers.get(position).getSecondaryValue());
        holder.quaternaryView.setText(scorers.get(position).getQuaternaryValue());
        holder.tertiaryView.setText(scorers.get(position).getTertiaryValue());
        // The letter view's background must be a LayerDrawable holding a GradientDrawable layer
        // with id circle_bg, or the casts fail. Position 6 gives 6 % 4 = 2, so the circle becomes
        // "#6c4794". The fixed 4 matches the length of colors.
        LayerDrawable layerDrawable = (LayerDrawable) holder.letterView.getBackground();
        GradientDrawable shape = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.circle_bg);
        shape.setColor(Color.parseColor(colors[position % 4]));
    }

    @Override
    public int getItemCount() {
        return scorers.size();
    }

    class TopScorerViewHolder extends RecyclerView.ViewHolder {
        TextView letterView, nameView;
        TextView primaryView, secondaryView, tertiaryView, quaternaryView;

        public TopScorerViewHolder(View view) {
            super(view);
            letterView = (TextView) view.findViewById(R.id.letter);
            nameView = (TextView) view.findViewById(R.id.name);
            // Views are matched to values by id as they stand: secondary to r, primary to l,
            // tertiary to w and quaternary to s.
            secondaryView = (TextView) view.findViewById(R.id.r);
            primaryView = (TextView) view.findViewById(R.id.l);
            tertiaryView = (TextView) view.findViewById(R.id.w);
            quaternaryView = (TextView) view.findViewById(R.id.s);
        }
    }
}
