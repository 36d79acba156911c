package com.joanzapata.iconify.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.R;
import com.joanzapata.iconify.internal.Animation;

/**
 * A image view that displays an icon.
 */
public class IconImageView extends ImageView {

    static final int DEFAULT_COLOR = 0xFF000000;
    /**
     * Opaque black until the iconColor attribute or setIconColor replaces it; every IconDrawable
     * later set on this view is tinted with it.
     */
    private ColorStateList colorStateList = ColorStateList.valueOf(DEFAULT_COLOR);

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconImageView, defStyle, 0);

        // When the attribute is absent, the default is kept. This is read before the drawable is
        // set below, so setImageDrawable tints the new icon with it.
        ColorStateList colorStateList = attributes.getColorStateList(R.styleable.IconImageView_iconColor);
        if (colorStateList != null) this.colorStateList = colorStateList;

        String iconName = attributes.getString(R.styleable.IconImageView_iconName);
        if (iconName != null) {
            IconDrawable iconDrawable = new IconDrawable(context, iconName);

            // The iconAnimation attribute is used as an Animation ordinal, so its XML values must
            // follow the enum's declaration order, and an out-of-range value throws. When absent
            // it is NONE, which the switch leaves as is.
            Animation animation = Animation.values()[attributes.getInt(R.styleable.IconImageView_iconAnimation, Animation.NONE.ordinal())];
            switch (animation) {
                case SPIN:
                    iconDrawable.spin();
                    break;
                case PULSE:
                    iconDrawable.pulse();
                    break;
            }

            setImageDrawable(iconDrawable);
        }

        // Recycle only after the last read; the TypedArray must not be used afterwards.
        attributes.recycle();
    }

    /**
     * Sets the icon of the ImageView.
     *
     * @param icon The icon that should be displayed.
     */
    public void setIcon(Icon icon) {
        setImageDrawable(new IconDrawable(getContext(), icon));
    }

    /**
     * Returns an icon specified in xml or in #setIcon(Icon).
     * If no icon were previously specified, returns null.
     *
     * @return The specified icon, or null if the icon is not defined or is not using IconDrawable
     */
    final public Icon getIcon() {
        Drawable drawable = getDrawable();
        // Any other drawable, or none, gives null.
        if (drawable instanceof IconDrawable) {
            return ((IconDrawable) drawable).getIcon();
        }
        return null;
    }

    /**
     * Sets the color of the icon contained in the ImageView's drawable.
     *
     * @param color The color color of the icon.
     */
    public void setIconColor(int color) {
        setIconColor(ColorStateList.valueOf(color));
    }

    /**
     * Sets the color of the icon contained in the ImageView's drawable.
     *
     * @param color The color color of the icon.
     */
    public void setIconColor(ColorStateList color) {
        // Stored so that icons set later get the same color.
        colorStateList = color;
        Drawable drawable = getDrawable();
        if (drawable instanceof IconDrawable) {
            ((IconDrawable) drawable).color(color);
        }
    }

    /**
     * Sets the color of the icon contained in the ImageView's drawable.
     *
     * @param colorId The color resource of the icon.
     */
    public void setIconColorResource(int colorId) {
        setIconColor(getContext().getResources().getColorStateList(colorId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only a newly set IconDrawable is recolored; setting the current one again keeps its
        // present color.
        if (drawable instanceof IconDrawable && drawable != getDrawable()) {
            ((IconDrawable) drawable).color(colorStateList);
        }

        super.setImageDrawable(drawable);
    }

    public void setIconAnimation(Animation animation) {
        setIconAnimation(animation, false);
    }

    public void setIconAnimation(Animation animation, boolean replay) {
        Drawable drawable = getDrawable();
        if (drawable instanceof IconDrawable) {
            IconDrawable iconDrawable = (IconDrawable) drawable;

            // animation must not be null, since switching on a null enum throws
            // NullPointerException.
            switch (animation) {
                case SPIN:
                    iconDrawable.spin();
                    break;
                case PULSE:
                    iconDrawable.pulse();
                    break;
                case NONE:
                    iconDrawable.stop();
                    break;
            }

            // Restarting through setVisible(true, true) starts the drawable over; this is skipped
            // while the view is not visible.
            if (replay && getVisibility() == VISIBLE) iconDrawable.setVisible(true, true);
        }
    }
}
