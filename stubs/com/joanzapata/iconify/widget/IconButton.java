// Stand-in for android-iconify's IconButton: a Button whose {icon-key} tokens show as icons.
package com.joanzapata.iconify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.joanzapata.iconify.Iconify;

/**
 * Keeps the style's transformation method, so an all-caps button style applies to the glyphs; the
 * library's icon widgets clear it.
 */
public class IconButton extends Button {
    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(Iconify.compute(this, text), type);
    }
}
