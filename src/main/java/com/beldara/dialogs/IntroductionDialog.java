/*
 * Shows the introduction layout as a full-screen dialog over a transparent background. Back and
 * outside touches cannot close it; the first finger lift anywhere does.
 */
package com.beldara.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.beldara.R;

public class IntroductionDialog extends BaseDialog {
    private Context mContext;
    private float x1, x2;
    private float y1, y2;

    public IntroductionDialog(Context context) {
        super(context);
        mContext = context;
        // The window feature has to be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_introduction);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(d);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP dismisses, so a tap or the end of a swipe closes the dialog. Returning
        // false leaves the event unconsumed.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return false;
    }
}
