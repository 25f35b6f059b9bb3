/*
 * Supplies drawables for HTML image tags through Html.ImageGetter. getDrawable returns an empty
 * LoadedImageDrawable at once and passes it to Picasso.with(context).load(url).into as a Target. When that
 * drawable's onBitmapLoaded(Bitmap, Picasso.LoadedFrom) is called, setDrawable wraps the bitmap, sizes both drawables to it
 * and sets the TextView's text again so the new size is used.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HtmlImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String url) {

        // Returned with zero bounds and no inner drawable, so it draws nothing until a bitmap is
        // delivered.
        LoadedImageDrawable imageDrawable = new LoadedImageDrawable();
        Picasso.with(context).load(url).into((Target) imageDrawable);
        return imageDrawable;
    }

    Context context;

    private TextView textView = null;

    public HtmlImageGetter(Context context, TextView t) {
        this.context = context;
        textView = t;
    }

    private class LoadedImageDrawable extends BitmapDrawable implements Target {
        protected Drawable drawable;
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setDrawable(
                    new BitmapDrawable(context.getResources(), bitmap)
            );
        }

        /**
         * The error and placeholder callbacks are empty, so on failure the drawable stays blank.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Inner and outer bounds both get the bitmap's intrinsic size, so a 300 by 200 bitmap
            // occupies 0,0 to 300,200.
            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            // Setting the same text again makes the TextView take up the new bounds; with no
            // TextView, only the bounds change.
            if(textView != null)
                textView.setText(textView.getText());
        }

        @Override
        public void draw(Canvas canvas) {
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
