/*
 * Crops a bitmap with Picasso so that only its left corners are rounded. The drawn rounded
 * rectangle extends radius pixels past the right clip edge, so the right corners fall outside the
 * clip and stay square. The transformation draws into a new ARGB_8888 bitmap of the same size,
 * recycles the source, and gives Picasso a cache key built from radius and margin.
 */
package com.beldara.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class LeftRoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public LeftRoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP repeats the edge pixels, so any part of the rectangle that lies outside the source
        // still gets colour.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Insets all four sides by margin. Pixels outside the inset stay transparent in the new
        // bitmap.
        canvas.clipRect(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        // With width 100, margin 5 and radius 10, the rectangle spans x 5..105 but the clip ends
        // at 95. The right-hand arcs lie between 95 and 105 and are cut off, which leaves a
        // straight right edge.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin + radius, source.getHeight() - margin), radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned. Output is
        // always a new bitmap here, so the source is recycled.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so different radius or margin values are
        // cached separately.
        return "left_rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
