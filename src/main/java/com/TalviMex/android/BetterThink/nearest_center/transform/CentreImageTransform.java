/*
 * A Glide bitmap transformation that copies the source into a bitmap of the same size. The image
 * is clipped to a rounded rectangle inset by the border width, and a light gray outline is stroked
 * on that same rectangle. The result keeps the source's own width and height.
 */
package com.TalviMex.android.BetterThink.nearest_center.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Draws a centre's logo with rounded corners inside a thin light border. */
public class CentreImageTransform extends BitmapTransformation {
    private final int radius;
    private final int border;

    public CentreImageTransform(Context context, int radius, int border) {
        super(context);
        this.radius = radius;
        this.border = border;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Reuses a pooled bitmap when Glide has one of this size and config, and allocates a new
        // one otherwise.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no shader matrix, each canvas pixel takes the source pixel at the same spot, so the
        // inset box shows the image minus its outermost border pixels.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 100x80 logo with border 2 gives the box (2,2) to (98,78).
        RectF box = new RectF(border, border, width - border, height - border);
        canvas.drawRoundRect(box, radius, radius, paint);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the box edge: with border 2 it covers 1 to 3 pixels in from
        // each side, over the clipped image's rim.
        edge.setStrokeWidth(border);
        edge.setColor(Color.LTGRAY);
        canvas.drawRoundRect(box, radius, radius, edge);
        return result;
    }

    @Override
    public String getId() {
        // Radius and border are folded into the id, so Glide caches each combination under its own
        // key.
        return "CentreImageTransform(" + radius + "," + border + ")";
    }
}
