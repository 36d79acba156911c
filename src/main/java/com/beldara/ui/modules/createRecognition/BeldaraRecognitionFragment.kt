/*
 * A screen for sending a recognition message to another user: pick a recipient by searching names,
 * write a message with a live length counter, then post it through the shared API. The chosen
 * recipient is held in `user`, set from the "user_id" argument or a tap on a search result, and
 * each change to it is followed by updateSelectedUserView to redraw the recipient card. Search
 * results fill a RecyclerView through one UserListSection that is rebuilt on every non-empty
 * search text. Views are looked up and listeners attached in onResume, so they are attached again
 * each time the screen resumes.
 */
package com.beldara.ui.modules.createRecognition

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.pawegio.kandroid.runOnUiThread
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.Recognition
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.requests.PostRecognitionDAO
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.userList.UserListSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.find
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class BeldaraRecognitionFragment :
    BeldaraNavFragment(R.color.beldaraGrayLightest) {
    private lateinit var userRecyclerView: RecyclerView
    val sectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
    /**
     * Current recipient; null means none is chosen, in which case the card is hidden and tapping
     * send does nothing.
     */
    private var user: User? = null

    override fun getFragmentTag(): String = "Create Recognition Screen"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Bottom navigation is hidden only when the host is a BeldaraMainActivity; other hosts
        // are left as they are.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(visible = false)
        }
        val view: View = inflater.inflate(R.layout.fragment_create_recognition, container, false)

        // Bundle.getLong yields 0 when the key is absent, so an arguments bundle without "user_id"
        // still leads to a lookup with id 0.
        arguments?.let {
            val userId = it.getLong("user_id")
            user = UserHelper().get(userId)
        }

        // Set here before onResume reads it, since onResume uses this lateinit field without a
        // check.
        userRecyclerView = view.find(R.id.userRecyclerView)

        return view
    }

    override fun onResume() {
        super.onResume()

        // The counter starts hidden on every resume and only appears once the message text starts
        // changing.
        val tvCharacterCount: AppCompatTextView = requireView().findViewById(R.id.tvCharactorCount)
        tvCharacterCount.visibility = View.GONE

        updateSelectedUserView()

        val btnBack: ImageButton = requireView().findViewById(R.id.btn_back)
        btnBack.singleClick {
            this.view?.clearFocus()
            Navigation.findNavController(requireView()).navigateUp()
        }

        userRecyclerView.layoutManager = LinearLayoutManager(context)

        userRecyclerView.adapter = sectionedRecyclerViewAdapter

        view?.find<AppCompatEditText>(R.id.etSearchUser)?.addTextChangedListener(object :
            TextWatcher {
            // Results are hidden as soon as the search text starts to change; only
            // afterTextChanged with non-empty text shows them again, so clearing the field leaves
            // the list hidden.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                runOnUiThread {
                    userRecyclerView.visibility = View.INVISIBLE
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.isEmpty()) {
                    return
                }

                runOnUiThread {
                    userRecyclerView.visibility = View.VISIBLE
                }

                // Dropping the old section first means the list only ever shows the latest
                // search's results.
                sectionedRecyclerViewAdapter.removeAllSections()

                val userHelper = UserHelper()
                val users = userHelper.searchName(editable.toString())

                // If searchName returns null the list stays empty; otherwise the signed-in user is
                // removed so they cannot pick themselves, which depends on how User compares for
                // equality.
                if (users != null) {
                    val user: User? = userHelper.get(PrefsUtils.getCurrentUserID())
                    users.remove(user)

                    // Tapping a result looks the user up by its String id, hides the list and
                    // redraws the recipient card.
                    val section =
                        UserListSection(users, null, { _, userID: String ->
                            this@BeldaraRecognitionFragment.user = userHelper.get(userID)

                            runOnUiThread {
                                userRecyclerView.visibility = View.GONE
                            }

                            updateSelectedUserView()
                            null
                        }, null, true)

                    sectionedRecyclerViewAdapter.addSection(section)
                    sectionedRecyclerViewAdapter.notifyDataSetChanged()
                }
            }
        })

        val tvMessage: AppCompatEditText = requireView().findViewById(R.id.etMessage)
        tvMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                val tvCharacterCount: AppCompatTextView =
                    requireView().findViewById(R.id.tvCharactorCount)
                tvCharacterCount.visibility = View.VISIBLE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val etMessage: AppCompatEditText = requireView().findViewById(R.id.etMessage)
                val text = etMessage.editableText.toString()
                val tvCharacterCount: AppCompatTextView =
                    requireView().findViewById(R.id.tvCharactorCount)
                // Worked example: 120 characters shows "120/300" in the light color, while 300 or
                // more turns it red; the text itself is not cut here.
                val maxLength = 300

                val length: Int = text.length
                tvCharacterCount.text = "$length/$maxLength"
                if (length < maxLength) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvCharactorCount)
                        .setTextColor(requireContext().getColor(R.color.beldaraTextLight))
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvCharactorCount)
                        .setTextColor(requireContext().getColor(R.color.beldaraRedLight))
                }
            }
        })

        val btnSend: AppCompatButton = requireView().findViewById(R.id.btnSend)
        btnSend.singleClick {
            // Sending needs both a recipient and a message of at least one character; otherwise
            // the tap is ignored.
            if (user != null) {
                val message: AppCompatEditText? = requireView().findViewById(R.id.etMessage)

                message?.editableText?.let {
                    if (it.toString().count() > 0) {
                        val btnSend: AppCompatButton = requireView().findViewById(R.id.btnSend)
                        // Hiding the button while the progress bar shows stops a second send
                        // during the request; the error path brings the button back.
                        btnSend.visibility = View.INVISIBLE

                        val progressBar: ProgressBar = requireView().findViewById(R.id.progressView)
                        progressBar.visibility = View.VISIBLE

                        val api = PostRecognitionDAO(
                            PrefsUtils.getCurrentUserID(),
                            user!!.id,
                            it.toString()
                        )
                        // Both listeners first read view and return without touching the UI if the
                        // fragment's view is gone by the time the response arrives.
                        BeldaraApi.getsInstance().postRecognition(api, Response.Listener<Recognition> {

                            // the request was a success

                            val currentView = view ?: return@Listener
                            val progressBar: ProgressBar =
                                currentView.findViewById(R.id.progressView)
                            progressBar.visibility = View.GONE

                            this.view?.clearFocus()
                            // On success the screen goes back up, so nothing further is reset
                            // here.
                            Navigation.findNavController(currentView).navigateUp()
                        }, Response.ErrorListener {

                            // the request was a failure, update the UI here

                            val currentView = view ?: return@ErrorListener
                            // On failure the message text is kept and the send button returns, so
                            // the user can try again.
                            val progressBar: ProgressBar =
                                currentView.findViewById(R.id.progressView)
                            progressBar.visibility = View.GONE

                            val btnSend: AppCompatButton = currentView.findViewById(R.id.btnSend)
                            btnSend.visibility = View.VISIBLE
                        })


                    }
                }
            }
        }
    }

    /**
     * Attaches the card's tap handler and shows or hides the card to match `user`; called on
     * resume and after every change of recipient.
     */
    private fun updateSelectedUserView() {
        val clUserView: ConstraintLayout = requireView().findViewById(R.id.userView)
        // Tapping the card puts the recipient's name back into the search field, selected and
        // focused; setText fires the search watcher, so the search runs again with that name and
        // the list reappears.
        clUserView.singleClick {
            if (user != null) {
                requireView().findViewById<AppCompatEditText>(R.id.etSearchUser).setText(user?.name)
                requireView().findViewById<AppCompatEditText>(R.id.etSearchUser)
                    .setSelectAllOnFocus(true)
                requireView().findViewById<AppCompatEditText>(R.id.etSearchUser).selectAll()
                requireView().findViewById<AppCompatEditText>(R.id.etSearchUser).requestFocus()
            }

            // Clearing `user` and redrawing hides the card; the nested call only rebinds the
            // handler, so it does not recurse on its own.
            user = null
            updateSelectedUserView()
        }


        val userView: ConstraintLayout = requireView().findViewById(R.id.userView)
        user?.let {
            bindAvatar(it, requireView().findViewById(R.id.ivUserProfile))
            requireView().findViewById<AppCompatTextView>(R.id.tvUserName).text = it.name
            requireView().findViewById<AppCompatTextView>(R.id.tvJobTitle).text = it.job_title

            userView.visibility = View.VISIBLE
        } ?: run {
            // INVISIBLE keeps the card's space in the layout rather than collapsing it.
            userView.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the unassigned avatar at once, then loads a rounded image over it. A "medium" URL
     * loads that URL; no URL and a User loads avatar_default; no URL and a non-User or null keeps
     * the unassigned image.
     */
    private fun bindAvatar(baseUser: BaseUser?, imageView: ImageView) {
        imageView.setImageResource(R.drawable.unassigned_node_avatar)

        val profileUrl = baseUser?.avatar_urls?.get("medium")

        // Converts 5 dp to pixels for the corner radius, for example 10 px on a screen with
        // density 2.0; the fraction is dropped by toInt.
        val cornerRadius =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                5f,
                requireContext().resources.displayMetrics
            )
        val transformation: Transformation =
            RoundedTransformation(cornerRadius.toInt(), 0)

        // Padding is zeroed so the fitted, center-cropped image fills the whole view.
        imageView.setPadding(0, 0, 0, 0)

        if (profileUrl == null && baseUser is User) {
            val defaultAvatarResId =
                R.drawable.avatar_default
            Picasso.get().load(defaultAvatarResId)
                .fit().centerCrop().transform(transformation).into(imageView)
        } else if (profileUrl != null) {
            Picasso.get().load(profileUrl)
                .fit().centerCrop().transform(transformation)
                .placeholder(R.drawable.avatar_default).into(imageView)
        }
    }
}
