/*
 * Shows winners as cards in custom_winner_list rows. Each card is sized to one third of a width
 * given by the caller and shows a name, a prize amount prefixed by TopWinner.currencySymbol, and a
 * profile image loaded through Glide with a placeholder. Name and amount fonts are set once, when
 * a holder is created. Each holder forwards taps to the listener field when it is set.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CircularImageView;
import com.TalviMex.android.BetterThink.mainclasses.TopWinner;
import com.TalviMex.android.BetterThink.model.Winner;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.ViewHolder> {

    /**
     * onClick uses this field only when it is non-null; this class assigns it nowhere itself.
     */
    OnItemClickListener listener;
    ArrayList<Winner> winnerItems;
    LayoutInflater inflater;
    /**
     * This is the total width that the cards share; each card gets a third of it.
     */
    int width;

    public WinnerAdapter(Context context, ArrayList<Winner> items, int width) {
        this.winnerItems = items;
        this.inflater = LayoutInflater.from(context);
        this.width = width;
    }

    @Override
    public int getItemCount() {
        return winnerItems.size();
    }

    @Override
    public void onBindViewHolder(WinnerAdapter.ViewHolder holder, int position) {

        // New params are built on every bind, so a recycled card is always resized to the current
        // width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        // Uses integer division; for example, a width of 1080 gives cards 360 wide, and 1000 gives
        // 333.
        params.width = width / 3;
        // setMargins takes pixels, in the order left, top, right and bottom.
        params.setMargins(2,5,2,5);

        holder.container.setLayoutParams(params);
        // The prize text is the currency symbol, a space and the amount, such as "<symbol> 500".
        holder.money.setText(TopWinner.currencySymbol + " "+ winnerItems.get(position).getPrizeMoney());
        holder.c_name.setText(winnerItems.get(position).getName());

        // The Glide request uses the inflater's context, which is the one given to the
        // constructor.
        BitmapRequestBuilder<String, android.graphics.Bitmap> thumbnail = Glide.with(inflater.getContext())
                .load(winnerItems.get(position).getImageUrl()).asBitmap();

        // The placeholder is shown until the image loads.
        thumbnail.placeholder(R.drawable.no_image_icon_profile);
        thumbnail.into(holder.image_view);

    }

    @Override
    public WinnerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_winner_list, parent, false);
        WinnerAdapter.ViewHolder viewHolder = new WinnerAdapter.ViewHolder(view);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView container;
        TextView c_name, money;
        CircularImageView image_view;

        public ViewHolder(View itemView) {
            super(itemView);
            c_name = itemView.findViewById(R.id.tv_winnername);
            money = itemView.findViewById(R.id.tv_money);
            image_view = itemView.findViewById(R.id.iv_topper);
            container = itemView.findViewById(R.id.container);

            // Fonts are applied once, when the holder is created, not on every bind; this holds
            // because nothing in binding changes them.
            CommonUtil.setViewTypeface(inflater.getContext(),c_name, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD,0);
            CommonUtil.setViewTypeface(inflater.getContext(),money, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD,0);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
