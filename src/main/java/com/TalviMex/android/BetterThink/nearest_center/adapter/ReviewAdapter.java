/*
 * Binds ContactInfo entries to rows in a RecyclerView, one row per list entry. onCreateViewHolder
 * inflates the row layout and the holder caches its five views; onBindViewHolder then sets fonts,
 * fills four text views from ContactInfo getters and loads an image through Glide into a circular
 * drawable. The public reviews list is read live on every count and bind, so the caller owns it
 * and any change to it shows on the next bind.
 */
package com.TalviMex.android.BetterThink.nearest_center.adapter;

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

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.nearest_center.model.ContactInfo;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class ReviewAdapter  extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    Context context;
    LayoutInflater inflater;
    public List<ContactInfo> reviews;
    /**
     * Looks up the row's views once at creation so binding does not search the view tree again.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView userName ,userRating, userComment,postDate;

        public ReviewViewHolder(View view) {
            super(view);
            this.userImage = (ImageView) view.findViewById(R.id.user_image);
            this.userName = (TextView) view.findViewById(R.id.user_name);
            this.userRating = (TextView) view.findViewById(R.id.user_rating);
            this.postDate = (TextView) view.findViewById(R.id.user_post_date);
            this.userComment = (TextView) view.findViewById(R.id.user_comment);
        }
    }

    public ReviewAdapter(Context context, List<ContactInfo> reviews) {
        this.context = context;
        this.reviews = reviews;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.reviews.size();
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, int i) {
        CommonUtil.setViewTypeface(context, holder.userName, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        CommonUtil.setViewTypeface(context, holder.userRating, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.userComment, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.setViewTypeface(context, holder.postDate, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        // Four ContactInfo getters fill the four text views: phone, website, contact person and
        // email, in that order.
        holder.userName.setText(this.reviews.get(i).getPhone());
        holder.userRating.setText(this.reviews.get(i).getWebsite());
        String data = this.reviews.get(i).getContactPerson();
        // Upper-cases only the first character and keeps the rest: "great centre" becomes "Great
        // centre"; null or empty gives "".
        String output = (data == null || data.isEmpty()) ? "" : data.substring(0, 1).toUpperCase() + data.substring(1);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"adaper ","output"+output);
        holder.userComment.setText(output);
        holder.postDate.setText(this.reviews.get(i).getEmail());
        // The centre code string is passed to Glide as the image model; the no-image drawable
        // shows while loading and on failure.
        BitmapTypeRequest<String> imageRequest = Glide.with(context).load(this.reviews.get(i).getCentreCode()).asBitmap();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.no_image_icon);
        imageRequest.error(R.drawable.no_image_icon);
        imageRequest.into(new BitmapImageViewTarget(holder.userImage) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ReviewAdapter.this.context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.userImage.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving attachment to the RecyclerView.
        return new ReviewViewHolder(this.inflater.inflate( R.layout.nearest_centre_review_row, viewGroup, false));
    }
}
