/*
 * Builds a slide as a centre-cropped ImageView that Glide fills from the slide's URL.
 */
package com.TalviMex.android.BetterThink.headerSlider.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** A slide showing one image, loaded with Glide. */
public class ImageSliderItem extends BaseSliderItem {

    public ImageSliderItem(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A size resource left at 0 counts as unset and that side fills its parent; otherwise the
        // dimension resource is turned into pixels.
        int width = widthRes == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelSize(widthRes);
        int height = heightRes == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelSize(heightRes);
        image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Glide shows the placeholder until the image arrives.
        Glide.with(context).load(imageUrl).placeholder(placeholder).into(image);
        return image;
    }
}
