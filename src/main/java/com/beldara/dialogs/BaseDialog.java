/*
 * Provides the base Dialog for the app's dialogs. The constructor keeps the context, stops outside
 * touches from closing the dialog and, on API 21 and up, tints the status bar. Subclasses then use
 * the helpers to show one indeterminate progress dialog at a time and one-button alerts, all built
 * from the stored context.
 */
package com.beldara.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.beldara.R;

public class BaseDialog extends Dialog {
    protected Context mContext;
    private ProgressDialog mProgressDialog;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        setCanceledOnTouchOutside(false);
        // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // FLAG_TRANSLUCENT_STATUS is cleared, so both flag calls must come first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(context.getResources().getColor(R.color.beldara_color));
        }
    }

    /**
     * A call while a spinner is already showing returns without creating a second one. A zero
     * resource id leaves the spinner without a message. Any exception thrown while building or
     * showing it is printed and dropped.
     */
    protected void showProgress(int messageResId) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            if (messageResId != 0) mProgressDialog.setMessage(mContext.getString(messageResId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference makes the next showProgress build a new dialog; when no dialog exists
     * the call does nothing.
     */
    protected void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The null listener means the OK button only closes the alert.
     */
    protected void showErrorDialog(int resId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getString(resId));
        alertDialog.setPositiveButton(mContext.getString(R.string.ok), null);
        alertDialog.show();
    }

    protected void showErrorDialog(String errorMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(errorMsg);
        alertDialog.setPositiveButton(mContext.getString(R.string.ok), null);
        alertDialog.show();
    }
}
