// Stand-in for android-iconify (the served 2.2.2 lacks sizeDp(Context,int), colorRes(Context,int),
// color(ColorStateList), spin/pulse/stop, getIcon): a drawable that draws one glyph of an icon font.
package com.joanzapata.iconify;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.TypedValue;

import com.joanzapata.iconify.internal.Animation;

public class IconDrawable extends Drawable {
    private static final int ACTION_BAR_SIZE_DP = 24;
    private static final long ROUND_MS = 2000;

    private final Icon icon;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList color = ColorStateList.valueOf(0xFF000000);
    private int size = -1;
    private Animation animation = Animation.NONE;
    private long animationStart;

    public IconDrawable(Context context, String key) {
        this(context, Iconify.findIcon(key));
    }

    public IconDrawable(Context context, Icon icon) {
        if (icon == null) throw new IllegalArgumentException("No icon font registered for this icon");
        this.icon = icon;
        paint.setTypeface(Iconify.typeface(context, Iconify.fontOf(icon.key())));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color.getDefaultColor());
    }

    public Icon getIcon() {
        return icon;
    }

    public IconDrawable actionBarSize(Context context) {
        return sizeDp(context, ACTION_BAR_SIZE_DP);
    }

    public IconDrawable sizeDp(Context context, int dp) {
        return sizePx((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public IconDrawable sizePx(int px) {
        size = px;
        setBounds(0, 0, px, px);
        invalidateSelf();
        return this;
    }

    public IconDrawable color(int color) {
        return color(ColorStateList.valueOf(color));
    }

    public IconDrawable color(ColorStateList color) {
        this.color = color;
        paint.setColor(color.getColorForState(getState(), color.getDefaultColor()));
        invalidateSelf();
        return this;
    }

    public IconDrawable colorRes(Context context, int colorRes) {
        return color(context.getResources().getColorStateList(colorRes, context.getTheme()));
    }

    public IconDrawable spin() {
        return animate(Animation.SPIN);
    }

    public IconDrawable pulse() {
        return animate(Animation.PULSE);
    }

    public IconDrawable stop() {
        return animate(Animation.NONE);
    }

    private IconDrawable animate(Animation animation) {
        this.animation = animation;
        animationStart = SystemClock.uptimeMillis();
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public boolean isStateful() {
        return color.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int old = paint.getColor();
        paint.setColor(color.getColorForState(state, color.getDefaultColor()));
        return old != paint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setTextSize(bounds.height());
        String glyph = String.valueOf(icon.character());
        Rect text = new Rect();
        paint.getTextBounds(glyph, 0, 1, text);
        float y = bounds.exactCenterY() - text.exactCenterY();
        canvas.save();
        if (animation != Animation.NONE) {
            float turn = ((SystemClock.uptimeMillis() - animationStart) % ROUND_MS) / (float) ROUND_MS;
            // a pulse turns in eight steps, a spin smoothly
            float degrees = animation == Animation.PULSE ? (int) (turn * 8) * 45f : turn * 360f;
            canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
            invalidateSelf();
        }
        canvas.drawText(glyph, bounds.exactCenterX(), y, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
