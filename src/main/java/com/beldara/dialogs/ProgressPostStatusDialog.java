/*
 * Full-screen overlay for sharing, updating or deleting a status. It starts with a white spinner.
 * Calling changeLayoutWhenStatusResponse swaps the spinner for a result view. On failure the
 * overlay turns the error colour, shows the message and lets the next touch close it. On success
 * it shows a check icon, closes itself after 1.5 seconds and calls onCancel(true) on the callback
 * passed to the constructor.
 */
package com.beldara.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldara.R;

public class ProgressPostStatusDialog extends BaseDialog {
    private ProgressBar mProgressBar;
    private ImageView mIvStatus;
    private RelativeLayout mRlRootView;
    private TextView mTvStatus;
    private TextView mTvMessage;
    private LinearLayout mLlStatusView;
    /**
     * Stays false until a failure result arrives, so touches during the spinner or a success view
     * do nothing.
     */
    private boolean mCanDismiss = false;
    private Context mContext;
    private ProcessDialogConfirmCancel mProcessDialogConfirmCancel;

    public ProgressPostStatusDialog(Context context, ProcessDialogConfirmCancel dialogConfirm) {
        super(context);
        mContext = context;
        mProcessDialogConfirmCancel = dialogConfirm;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_post_status);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mIvStatus = findViewById(R.id.dialog_post_status_iv_status);
        mProgressBar = findViewById(R.id.dialog_post_status_pb);
        mRlRootView = findViewById(R.id.dialog_post_status_ll_main);
        mLlStatusView = findViewById(R.id.dialog_post_status_ll_status);
        mTvStatus = findViewById(R.id.dialog_post_status_tv_status);
        mTvMessage = findViewById(R.id.dialog_post_status_tv_message);

        // Tints the spinner's indeterminate drawable white.
        mProgressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.white, null), PorterDuff.Mode.SRC_IN);

        ColorDrawable d = new ColorDrawable(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(d);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        canDismiss(mCanDismiss);

        return false;
    }

    /**
     * status false is paired with types -1 to -3, and status true with types 1 to 3. Any other
     * combination leaves the status text unchanged. Example: (false, -2) turns the background to
     * the error colour and shows "Unable to Update Status"; (true, -2) shows the success icon with
     * no new text.
     */
    public void changeLayoutWhenStatusResponse(boolean status, int type) {
        mProgressBar.setVisibility(View.GONE);
        mLlStatusView.setVisibility(View.VISIBLE);
        if (!status) {
            mRlRootView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_error));
            mTvMessage.setVisibility(View.VISIBLE);
            mCanDismiss = true;
            if (type == -1)
                mTvStatus.setText("Unable to Share Status");
            if (type == -2)
                mTvStatus.setText("Unable to Update Status");
            if (type == -3)
                mTvStatus.setText("Unable to Delete Status");
        } else {
            mIvStatus.setBackgroundResource(R.drawable.ic_post_successful);
            // 1500 ms total with a 1000 ms tick. onTick is empty, so only onFinish, about 1.5 s
            // later, has any effect.
            CounterDownTime counterDownTime = new CounterDownTime(1500, 1000);
            counterDownTime.start();
            if (type == 1)
                mTvStatus.setText("Status Posted");
            if (type == 2)
                mTvStatus.setText("Status Updated");
            if (type == 3)
                mTvStatus.setText("Status Deleted");
        }
    }

    public void canDismiss(boolean isDismiss) {
        if (isDismiss) {
            dismiss();
        }
    }

    public class CounterDownTime extends CountDownTimer {

        public CounterDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
        }

        @Override
        public void onFinish() {
            // The dialog is dismissed before the callback is notified. The callback runs only on
            // this success path, never when a failure view is closed by touch.
            canDismiss(true);
            mProcessDialogConfirmCancel.onCancel(true);
        }
    }

    /**
     * The caller supplies this callback to learn when the success view has closed.
     */
    public static abstract class ProcessDialogConfirmCancel {
        public abstract void onCancel(boolean isCancel);
    }
}
