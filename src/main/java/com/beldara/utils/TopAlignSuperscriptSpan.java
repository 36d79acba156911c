package com.beldara.utils;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class TopAlignSuperscriptSpan extends SuperscriptSpan {
    /**
     * Determines size of normal text to superscript text
     */
    protected int fontScale = 2;
    /**
     * Percentage to be shifted above the topline
     */
    protected float shiftPercentage = 0;

    public TopAlignSuperscriptSpan() {

    }

    public TopAlignSuperscriptSpan(float shiftPercentage) {
        // Values at or outside the range 0 to 1, exclusive, are ignored, and the shift stays 0.
        if(shiftPercentage > 0 && shiftPercentage < 1) {
            this.shiftPercentage = shiftPercentage;
        }
    }

    /**
     * The normal ascent has to be read before the text size is divided by fontScale. Read after,
     * it would already reflect the smaller size.
     */
    @Override
    public void updateDrawState(TextPaint tp) {

        //get font metrics box height for normal text
        float positionYOfNormal = tp.ascent();

        //store unedited text size
        final float textSizeOfNormal = tp.getTextSize();

        //determines size of superscript text
        tp.setTextSize(textSizeOfNormal/fontScale);

        //get font metrics box height for superscript text
        float positionYOfSuperscript = tp.getFontMetrics().ascent;

        //get current shift amount
        float currentShift = tp.baselineShift;

        //keep the part of each ascent that is not shifted towards the top.
        final float adjustedShiftAmountYOfNormal = positionYOfNormal - positionYOfNormal*shiftPercentage;
        final float adjustedShiftAmountYOfSuperscript = positionYOfSuperscript - shiftPercentage*positionYOfSuperscript;

        // Ascents are negative. With a normal ascent of -36 and a half-size ascent of -18, a shift
        // of 0 gives -18, which raises the superscript so its top meets the normal text's top. A
        // shift of 0.5 gives -9.
        float totalYAdjustment = adjustedShiftAmountYOfNormal - adjustedShiftAmountYOfSuperscript;

        //store new shift
        tp.baselineShift = (int) (currentShift + (totalYAdjustment));


    }

    @Override
    public void updateMeasureState(TextPaint arg0) {
        // Measurement uses the same size and shift as drawing, so the measured width and height
        // match what is drawn.
        updateDrawState(arg0);
    }

}
