/*
 * Fills review rows with a date, title and description, a star rating parsed from text, and the
 * reviewer's picture. Glide loads the picture from a URL, crops it to fill the view and draws it
 * as a circle. The rows have no click handling.
 */
package com.TalviMex.android.BetterThink.adapter;

import static com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel.ERROR;
import static com.TalviMex.android.BetterThink.util.CommonUtil.logMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.TalviMex.android.BetterThink.model.ReviewItem;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    List<ReviewItem> reviews;
    LayoutInflater inflater;
    Context context;

    public ReviewAdapter(Context context, List<ReviewItem> reviews) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.reviews = reviews;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.review_row, null);

        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, int position) {
        holder.dateView.setText(reviews.get(position).getDate());
        holder.descriptionView.setText(reviews.get(position).getDescription());
        holder.titleView.setText(reviews.get(position).getTitle());
        // Logs the raw rating text on every bind, at error level.
        logMessage(ERROR, "rating", reviews.get(position).getRating() + "");
        // Empty or whitespace-only text leaves the rating at 0. Text that does not parse as a
        // float is swallowed and also gives 0; "4.5" gives 4.5 stars. The rating must be non-null,
        // because trim() is called on it outside the try.
        float rating = 0;
        if (!reviews.get(position).getRating().trim().isEmpty()) {
            try {
                rating = Float.parseFloat(reviews.get(position).getRating());
            } catch (Exception ignored) {
            }
        }

        holder.ratingBar.setRating(rating);
        // The same no_image_review drawable is shown while the image loads and when the load
        // fails.
        BitmapTypeRequest<String> glideRequest = Glide.with(context)
                .load(reviews.get(position).getImageUrl())
                .asBitmap();
        glideRequest.centerCrop();
        glideRequest.placeholder(R.drawable.no_image_review);
        glideRequest.error(R.drawable.no_image_review);
        // Overriding setResource wraps the decoded bitmap in a RoundedBitmapDrawable with
        // setCircular(true) before it is set, so the picture is drawn round. The holder is final
        // so this anonymous target can reach it.
        glideRequest.into(new BitmapImageViewTarget(holder.userImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.userImage.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Looks up the row's views once in the constructor, so binding does no findViewById calls.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView titleView, descriptionView;
        TextView dateView;
        RatingBar ratingBar;

        public ReviewViewHolder(View view) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.user_img);
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            dateView = (TextView) view.findViewById(R.id.date);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        }
    }
}
