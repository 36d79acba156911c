package com.beldara.utils;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Change the height of a single line.
 */
public class PBLineHeightSpan implements LineHeightSpan {
    private final int height;

    /**
     * Accepts the extra height added to the line
     *
     * @param height the amount added to the line's bottom and descent
     */
    public PBLineHeightSpan(int height) {
        this.height = height;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v,
                             Paint.FontMetricsInt fm)
    {
        // The line grows only downward, and a negative height shrinks it. For example, a descent
        // of 5 with a height of 10 becomes 15.
        fm.bottom += height;
        fm.descent += height;
    }

}
