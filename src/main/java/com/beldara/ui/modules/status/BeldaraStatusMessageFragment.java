/*
 * Shows the message page of the status form. Each edit to the field is trimmed and stored in the
 * host activity's shared status, and the keyboard's share action posts or updates that status. The
 * field's hint is the placeholder of the status type found by the activity's current type id,
 * refreshed when the view is created and on each focus change. A Status given to the constructor
 * only pre-fills the text.
 */
package com.beldara.ui.modules.status;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.android.widget.ActionStatusEditText;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;

public class BeldaraStatusMessageFragment extends Fragment {

    //init activity
    private BeldaraAddStatusActivity mActivity;

    //init view
    public ActionStatusEditText mEtMessage;

    //Extra
    private Status mStatus;

    public BeldaraStatusMessageFragment() {
    }

    /**
     * The status given here is used only to pre-fill the message text in onCreateView.
     */
    public BeldaraStatusMessageFragment(Status status) {
        mStatus = status;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by BeldaraAddStatusActivity. Any other
        // host throws ClassCastException.
        mActivity = (BeldaraAddStatusActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_message_fragment, container, false);

        mEtMessage = (ActionStatusEditText) view.findViewById(R.id.status_message_edt_message);
        mEtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This accepts the custom share action id or IME_NULL, the action reported for a
                // hardware Enter key. Returning true consumes the action.
                if (actionId == getResources().getInteger(R.integer.shareImeActionId)|| actionId == EditorInfo.IME_NULL){
                    if (mActivity.mTypeAction == BeldaraAddStatusActivity.ACTION_ADD){
                        mActivity.postStatus(mActivity.mStatus);
                    }else{
                        mActivity.updateStatus(mActivity.mStatus);
                    }
                    return true;
                }
                return false;
            }
        });
        mEtMessage.addTextChangedListener(mTwMessage);
        // The watcher is attached before setText, so pre-filled text is also copied into the
        // activity's status through setStatusMessage.
        if (mStatus != null) {
            mEtMessage.setText(mStatus.getMessage());
        }

        updateText();

        mEtMessage.requestFocus();
        mEtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateText();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void updateText(){
        if (mActivity != null && mActivity.mStatus != null){
            // The type id comes from the activity's status, not this fragment's mStatus, so the
            // hint follows the type chosen on page 0.
            StatusType type = BeldaraApplication.get().getStatusTypeHelper().get(mActivity.mStatus.getStatus_type_id());
            if (type != null){
                mEtMessage.setHint(type.getPlaceholder());
            }
        }
    }

    private TextWatcher mTwMessage = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text is trimmed before it is stored; for example "  hi " is stored as "hi".
            mActivity.setStatusMessage(editable.toString().trim());
        }
    };
}
