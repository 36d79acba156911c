/*
 * Radio button whose label is passed through Iconify before display, so icon tokens in the text
 * render as icon glyphs.
 */
package com.beldara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.joanzapata.iconify.Iconify;

public class RadioIconButton extends AppCompatRadioButton {
    public RadioIconButton(Context context) {
        super(context);

        init();
    }

    public RadioIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RadioIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        // Drops any transformation method, such as all-caps from a style, so the text Iconify
        // computed is shown as is.
        setTransformationMethod(null);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(Iconify.compute(this, text), type);
    }
}
