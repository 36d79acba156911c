/*
 * Collects free-text feedback from the user. The field requests focus, which opens the soft
 * keyboard. The send button is enabled only while the text is longer than three characters.
 * Pressing Enter with enough text triggers the same click. Sending closes the dialog first, then
 * posts the text through the application API and shows a toast for success or failure.
 */
package com.beldara.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.sdk.api.models.misc.Feedback;
import com.beldara.utils.AnalyticsHelper;

public class FeedbackDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Send us your feedback");
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));

        final EditText feedback = view.findViewById(R.id.tv_feedback);
        feedback.setFocusableInTouchMode(true);
        feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The keyboard request is posted to run after the focus callback returns. Because
                // the focus flag is ignored, it runs on both gaining and losing focus.
                feedback.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(feedback, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        final Button sendFeedback = view.findViewById(R.id.btn_send_feedback);

        feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME_NULL is the action id the field reports for the Enter key. Example: "good"
                // (4 characters) clicks send and returns false; "ok" returns true, so the action
                // is consumed and nothing is sent.
                if ((i == EditorInfo.IME_NULL && textView.getText().toString().length() > 3)) {
                    sendFeedback.performClick();
                    return false;
                }
                return true;
            }
        });

        // The focus listener is attached above, so this request already triggers the keyboard.
        feedback.requestFocus();
        // The button starts disabled and only the text watcher below enables it.
        sendFeedback.setEnabled(false);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedback(feedback.getText().toString());
            }
        });
        feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The threshold here is the same as in the editor action. Example: typing a fourth
                // character enables the button, and deleting back to three disables it again.
                if (editable.length() > 3) {
                    sendFeedback.setEnabled(true);
                } else {
                    sendFeedback.setEnabled(false);
                }
            }
        });

        return view;
    }

    /**
     * The dialog is dismissed before the request. The callbacks then use the application context
     * instead of the fragment's.
     */
    private void sendFeedback(String feedback) {
        dismiss();
        BeldaraApplication.get().getApi().postFeedback(feedback, new Response.Listener<Feedback>() {
            @Override
            public void onResponse(Feedback response) {
                // The analytics event is sent only after a successful response.
                AnalyticsHelper.INSTANCE.sendTrack(BeldaraApplication.get(), "Mobile Help Sent");
                Toast.makeText(BeldaraApplication.get(), "Feedback sent", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BeldaraApplication.get(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }
}
