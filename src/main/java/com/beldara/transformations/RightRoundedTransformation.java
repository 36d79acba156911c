/*
 * Crops a bitmap with Picasso so that only its right corners are rounded. It mirrors the
 * left-rounded version: the rectangle starts radius pixels before the left clip edge, so the left
 * arcs are clipped away. The transformation draws into a new same-size ARGB_8888 bitmap, recycles
 * the source, and keys the cache on radius and margin.
 */
package com.beldara.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RightRoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RightRoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Insets only the left and top sides by margin. The right and bottom limits come from the
        // rectangle drawn next, which ends margin pixels in.
        canvas.clipRect(margin, margin, source.getWidth(), source.getHeight() );
        // With width 100, margin 5 and radius 10, the rectangle spans x -5..95 and the clip starts
        // at 5. The left arcs lie between -5 and 5 and are removed, so only the right corners at
        // 95 show as rounded.
        canvas.drawRoundRect(new RectF(margin - radius, margin, source.getWidth() - margin , source.getHeight() - margin), radius, radius, paint);
        // The source is recycled because a new bitmap is returned, as Picasso requires for
        // transformations.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // The cache key differs from the left-rounded one, so the two variants never share a
        // cached result.
        return "right_rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
