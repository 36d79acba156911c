/*
 * An AppCompatEditText subclass that adds no behaviour. Its three constructors pass their
 * arguments straight to the superclass, so it can be inflated from XML or built in code.
 */
package com.beldara.ui.modules.editprofile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class BeldaraEditText extends AppCompatEditText {
    /**
     * This two-argument form is the one layout inflation calls for XML-declared views.
     */
    public BeldaraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeldaraEditText(Context context) {
        super(context);
    }

    public BeldaraEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
