/*
 * Text field that removes the no-enter-action flag once the base class has filled in the editor
 * attributes, so the keyboard shows its action key.
 */
package com.beldara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionStatusEditText extends AppCompatEditText {
    public ActionStatusEditText(Context context) {
        super(context);
    }

    public ActionStatusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionStatusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The flag is cleared only when it is set, but clearing an unset bit changes nothing, so
        // the result is the same as an unconditional clear.
        if( (outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
}
