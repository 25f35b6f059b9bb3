/*
 * Shows top scorers in homepage_top_scorer_row rows, each with a score and a round profile
 * picture. Glide loads the picture as a bitmap, either from the scorer's URL or from a bundled
 * default drawable. A custom target turns the bitmap into a circular drawable before it is shown.
 * The score text gets the BEBAS typeface on every bind.
 */
package com.TalviMex.android.BetterThink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.model.TopScorer;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class TopScorerAdapter2 extends RecyclerView.Adapter<TopScorerAdapter2.ViewHolder>{

    Context context;
    LayoutInflater inflater;
    /**
     * This is the caller's list by reference.
     */
    List<TopScorer> topperList;

    public TopScorerAdapter2(Context context, List<TopScorer> topperList){
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.topperList = topperList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(com.TalviMex.android.BetterThink.R.layout.homepage_top_scorer_row, parent, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        holder.score.setText(topperList.get(position).getScore());

        String imageUrl = topperList.get(position).getImageUrl();
        // A null or blank URL falls back to the bt_centre_default resource id. The (Object) cast
        // gives both branches of the ternary a common type for load().
        BitmapRequestBuilder<?, Bitmap> thumbnail = Glide.with(context)
                .load(imageUrl == null || imageUrl.trim().isEmpty()
                        ? Integer.valueOf(com.TalviMex.android.BetterThink.R.drawable.bt_centre_default)
                        : (Object) imageUrl)
                .asBitmap();
        // centerCrop scales the image to fill the view and trims the overflow before rounding.
        thumbnail.centerCrop();

        // Overriding setResource puts a circular RoundedBitmapDrawable in the view instead of the
        // raw square bitmap.
        thumbnail.into(new BitmapImageViewTarget(holder.image) {
            @Override
            protected void setResource(Bitmap resource) {

                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                // Writes to holder.image directly; holder is final so the anonymous target can
                // capture it.
                holder.image.setImageDrawable(circularBitmapDrawable);
            }
        });

        // Reapplying the typeface on each bind keeps recycled rows consistent.
        CommonUtil.setViewTypeface(context,holder.score,CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.BEBAS,0);

    }

    @Override
    public int getItemCount() {
        int count = topperList.size();

        return count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView score;
        public ViewHolder(View itemView){
            super(itemView);

            image = itemView.findViewById(com.TalviMex.android.BetterThink.R.id.topper_image);
            score = itemView.findViewById(com.TalviMex.android.BetterThink.R.id.score);
        }
    }
}
