/*
 * A screen for sending a short text message to one user, who is read from the fragment's arguments
 * under the key "user". onCreateView builds the whole screen at once. It wires the back and cancel
 * buttons to pop the navigation back stack, ties the send button's enabled state and opacity to
 * the message length, and posts the message through the application's API. A reply arrives later
 * through Volley listeners. Success leaves the screen and shows a toast; failure shows a toast and
 * may re-enable sending.
 */
package com.beldara.ui.modules.ping

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.navigation.Navigation

import com.android.volley.Response
import com.android.volley.VolleyError
import com.devspark.robototextview.widget.RobotoButton
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconButton
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.android.widget.ActionEditText
import com.beldara.sdk.api.models.Message
import com.beldara.sdk.api.models.User
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.utils.extensions.singleClick
import com.readystatesoftware.systembartint.SystemBarTintManager

class BeldaraPingFragment : BeldaraNavFragment(R.color.near_black) {

    private var tintManager: SystemBarTintManager? = null
    /**
     * This is filled only from the arguments. The hint and the cancel label later dereference it
     * with !!, so the screen needs a User to be passed in.
     */
    var user: User? = null

    override fun getFragmentTag(): String
        = "Ping Screen"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_ping, container, false)
        val args = arguments
        if (args != null) {
            // A missing "user" entry yields null, which fails this cast to a non-null User.
            this.user = args.getSerializable("user") as User
        }
        val sendPingButton = v.findViewById(R.id.menu_send_ping) as ImageButton

        val backBtn = v.findViewById(R.id.back_btn) as IconButton
        backBtn.singleClick {
            // This uses getView()!!, so it assumes the view still exists when the click arrives.
            Navigation.findNavController(this.getView()!!).popBackStack()
        }

        // Set up the Ping Button icon.
        sendPingButton.setImageDrawable(
                IconDrawable(v.context, PBIcons.asterisk)
                        .sizeDp(v.context, 30)
                        .colorRes(v.context, R.color.white))
        val pingMessage = v.findViewById(R.id.tv_ping_message) as ActionEditText
        pingMessage.isFocusableInTouchMode = true
        pingMessage.requestFocus()
        pingMessage.setImeActionLabel(getString(R.string.action_ping_short), EditorInfo.IME_ACTION_GO)
        pingMessage.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The keyboard's Go action reuses the send button's click handler, so both
                    // take the same path. performClick also runs a disabled button's listener, so
                    // Go sends only while the button is enabled.
                    if (sendPingButton.isEnabled) sendPingButton.performClick()
                    handled = true
                }
                return handled
            }
        })
        // Across this method, an opacity of 0.3 goes with a disabled button and 1.0 with an
        // enabled one. Each place that changes one also changes the other.
        sendPingButton.alpha = 0.3f
        sendPingButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pingMessage.clearFocus()
                sendPingButton.alpha = 0.3f
                // The button is disabled before the request goes out, so repeated taps cannot post
                // the same message again while it is in flight. Only the error path turns it back
                // on.
                sendPingButton.isEnabled = false

                // Clearing focus alone does not close the keyboard, so the soft input is hidden
                // here.
                val imm = this@BeldaraPingFragment.view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                (imm as InputMethodManager).hideSoftInputFromWindow(pingMessage.windowToken, 0)

                // The request is asynchronous, so both listeners may run after the user has left
                // the screen. For that reason the success path reaches the view through
                // getView()?.let.
                BeldaraApplication.get().api.postMessage(user!!.id, pingMessage.text!!.toString(), object : Response.Listener<Message> {
                    override fun onResponse(message: Message) {
                        getView()?.let { Navigation.findNavController(it).popBackStack() }

                        // The toast uses the application context rather than the fragment, so it
                        // can still show after the back stack has been popped.
                        Toast.makeText(BeldaraApplication.get(), "Ping sent", Toast.LENGTH_LONG).show()
                    }
                }, object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        Toast.makeText(BeldaraApplication.get(), "Error, ping not sent", Toast.LENGTH_LONG).show()
                        // Re-enabling follows the same rule as afterTextChanged. A message of "a"
                        // keeps the button disabled after an error, while "ok" turns it back on.
                        if (pingMessage.text!!.length > 1) {
                            sendPingButton.alpha = 1.0f
                            sendPingButton.isEnabled = true
                        }
                    }
                })
            }
        })
        // Sending starts disabled because the field starts empty, and no text change has run yet
        // to set the state.
        sendPingButton.isEnabled = false
        // Set the hint message using the person's name
        pingMessage.hint = Html.fromHtml("<i>" + String.format("Send %s a brief message...", user!!.first_name) + "</i>")
        pingMessage.requestFocus()
        // Enable the send button once the message has more than one character
        pingMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Only length is checked. "hi" enables sending, while "h" or an empty field
                // disables it, and whitespace counts as characters.
                if (s.length > 1) {
                    sendPingButton.alpha = 1.0f;
                    sendPingButton.setEnabled(true);
                } else {
                    sendPingButton.alpha = 0.3f;
                    sendPingButton.setEnabled(false);
                }
            }
        })

        val buttonCancelPing = v.findViewById(R.id.menu_cancel_ping) as RobotoButton
        // The cancel button shows the recipient's full name next to an asterisk icon.
        buttonCancelPing.text = user!!.name
        buttonCancelPing.setCompoundDrawables(IconDrawable(v.context, PBIcons.asterisk), null, null, null)
        buttonCancelPing.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This leaves the screen without sending anything, the same as the back button.
                Navigation.findNavController(getView()!!).popBackStack()
            }
        })

        return v
    }
}
