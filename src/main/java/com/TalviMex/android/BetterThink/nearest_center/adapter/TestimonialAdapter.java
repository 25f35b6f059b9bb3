/*
 * Shows OpeningHours entries as RecyclerView rows with two text lines and a circular image, and
 * forwards row clicks to an optional listener. Each holder registers its click handler once at
 * creation; the handler reads the adapter's current listener at click time, so setListener may be
 * called before or after rows exist. Binding fills text from the entry's day label and close time
 * and passes its open time string to Glide as the image model.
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
import com.TalviMex.android.BetterThink.nearest_center.model.OpeningHours;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.List;

public class TestimonialAdapter  extends RecyclerView.Adapter<TestimonialAdapter.TestimonialViewHolder> {
    Context context;
    LayoutInflater inflater;
    public List<OpeningHours> testimonials;
    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener listener;

    public class TestimonialViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name ,message;

        public TestimonialViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.userTestimonialName);
            this.message = (TextView) view.findViewById(R.id.userTestimonialMessage);
            this.image = (ImageView) view.findViewById(R.id.userTestimonialImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the row's position at click time, not at bind
                        // time, so it stays correct after items shift.
                        listener.onItemClick(v, TestimonialViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }
    public TestimonialAdapter(Context context, List<OpeningHours> testimonialList) {
        this.context = context;
        this.testimonials = testimonialList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.testimonials.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final TestimonialViewHolder holder, int i) {
        holder.name.setText(testimonials.get(i).getDayLabel());
        holder.message.setText(testimonials.get(i).getCloseTime());
        // The bitmap is center-cropped, and the no-image drawable is used both while loading and
        // when the load fails.
        BitmapTypeRequest<String> imageRequest = Glide.with(context).load(testimonials.get(i).getOpenTime()).asBitmap();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.no_image_icon);
        imageRequest.error(R.drawable.no_image_icon);
        imageRequest.into(new BitmapImageViewTarget(holder.image) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(TestimonialAdapter.this.context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.image.setImageDrawable(circularBitmapDrawable);
            }
        });
        // Fonts are reapplied on each bind since holders are recycled across positions.
        CommonUtil.setViewTypeface(context, holder.name, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        CommonUtil.setViewTypeface(context, holder.message, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);

    }

    @Override
    public TestimonialViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TestimonialViewHolder(this.inflater.inflate( R.layout.nearest_centre_testimonial_row, null));
    }
}
