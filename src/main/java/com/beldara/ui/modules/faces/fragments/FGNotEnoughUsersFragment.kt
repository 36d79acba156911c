/*
 * Shows the users who have photos, with a message saying how many more photos Who's Who needs
 * before it can be played. It has two modes, picked by whether the COMPANY_NAME argument is null:
 * company-wide, or one group and round type with a "play anyway" button. onStart chooses the user
 * list, works out the shortfall against five photos, writes a bolded message and sets the list and
 * button visibility. The grid uses six spans, sized by MySizeLookup.
 */
package com.beldara.ui.modules.faces.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraFragment
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.faces.adapters.FGNotEnoughtUsersAdapter
import com.beldara.utils.Constants
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Analytics

class FGNotEnoughUsersFragment() : BeldaraFragment() {
    // Kept in the arguments, so a fragment the system rebuilds (rotation, process restore) keeps them.
    val companyName: String? get() = arguments?.getString("COMPANY_NAME")
    val group: Group? get() = arguments?.getSerializable("GAME_GROUP") as Group?
    val roundType: Constants.RoundType? get() = arguments?.getSerializable("GAME_ROUND_TYPE") as Constants.RoundType?
    var mCallback: OnPlayAnywaySelected? = null

    /**
     * Company mode: a non-null name makes onStart list all users with images and keep the play
     * button hidden.
     */
    constructor(companyName: String?) : this() {
        arguments = Bundle().apply { putString("COMPANY_NAME", companyName) }
    }


    /**
     * Chaining to this(null) creates the arguments Bundle, so requireArguments() succeeds. It also
     * leaves COMPANY_NAME null, which is how onStart recognises group mode.
     */
    constructor(mGroup: Group, mRoundType: Constants.RoundType, callback: OnPlayAnywaySelected) : this(null) {
        requireArguments().putSerializable("GAME_GROUP", mGroup)
        requireArguments().putSerializable("GAME_ROUND_TYPE", mRoundType)
        mCallback = callback

    }

    override fun description(): String {
        // The same text names the screen in the analytics call in onCreateView.
        return if (group != null && roundType != null) {
            "Who's Who " + Constants.roundTypeToString(roundType!!) + " Block Screen"
        } else {
            "Who's Who No Photo Screen"
        }

    }

    override fun onAttach(context: Context) {

        super.onAttach(context)
        try {
            // If the activity implements the interface, it replaces the callback passed to the
            // constructor; otherwise the constructor's callback stays.
            mCallback = activity as OnPlayAnywaySelected
        } catch (e: ClassCastException) {
            // keep the callback passed to the constructor
        }

    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.setTitle("")

        val view = inflater.inflate(R.layout.fragment_not_enough_users, container, false)

        Analytics.with(context).screen(description())

        return view
    }

    override fun onDetach() {
        super.onDetach()
        val appCompatActivity = activity as AppCompatActivity
    }

    override fun onStart() {
        super.onStart()


        val mLayoutManager = GridLayoutManager(activity, 6)

        mLayoutManager.isAutoMeasureEnabled = false

        mLayoutManager.spanSizeLookup = MySizeLookup()

        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = mLayoutManager

        // Group mode lists the group's members with avatars and wires the play-anyway button to
        // the callback. Company mode lists every user with an image.
        val data = if (companyName == null) {
            val users = BeldaraApplication.get().userHelper.getAllUsersWithAvatarInGroup(group!!)

            requireView().findViewById<Button>(R.id.btn_play_anyway).singleClick { mCallback!!.playAnywayForGroup(group!!) }
            users

        } else {
            BeldaraApplication.get().userHelper.allUsersWithImages()

        }
        // A null list counts as empty. Example: 2 users with photos gives 5 - 2 = 3 more needed.
        val moreUsersToFreeFacesCount = 5 - (data ?: ArrayList()).size

        var anyway = Button.INVISIBLE
        // With no photos at all (shortfall 5) and a known memberships_count above zero, the screen
        // shows a general message, keeps the button hidden and returns early. Example: a group of
        // 8 members with 0 photos.
        if (moreUsersToFreeFacesCount == 5) {
            if (group?.memberships_count != null) {
                if ((group?.memberships_count ?: 0) > (data ?: ArrayList()).size) {
                    requireView().findViewById<TextView>(R.id.tv_message).text = "Who's Who is more fun with more photos!"
                    val adapter = FGNotEnoughtUsersAdapter(data ?: ArrayList())
                    requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
                    requireView().findViewById<Button>(R.id.btn_play_anyway).visibility = anyway
                    return
                }
            }

        }

        // The count picks singular or plural: 3 gives "3 more photos", 1 gives "1 more photo".
        val messagePostfix = if (moreUsersToFreeFacesCount > 1) "$moreUsersToFreeFacesCount more photos" else "$moreUsersToFreeFacesCount more photo"

        val message = if (companyName != null) "$companyName needs at least $messagePostfix to play" else "${group!!.name} needs at least $messagePostfix to play"

        val word = SpannableStringBuilder(message)
        val messageStr = word.toString()
        val start = messageStr.indexOf(messagePostfix)

        // The span starts one character before the postfix, so in "Sales needs at least 3 more
        // photos to play" the bold covers " 3 more photos", including the space before it.
        word.setSpan(StyleSpan(Typeface.BOLD), start - 1, start + messagePostfix.length, 0)

        requireView().findViewById<TextView>(R.id.tv_message).setText(word, TextView.BufferType.SPANNABLE)

        // The play-anyway button is shown only in group mode and only when at least one member has
        // a photo.
        if (companyName == null && (data ?: ArrayList()).size > 0) {
            anyway = Button.VISIBLE
        }
        val adapter = FGNotEnoughtUsersAdapter(data ?: ArrayList())
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        requireView().findViewById<Button>(R.id.btn_play_anyway).visibility = anyway
    }

    class MySizeLookup : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {


            // With six spans, items 0 to 2 take 2 spans each and fill the first row of three,
            // items 3 and 4 take 3 each and fill a row of two, and all later items take 1, six to
            // a row.
            return if (position in 0..2) {
                2
            } else if (position == 3 || position == 4) {
                3
            } else {
                1
            }
        }
    }

    interface OnPlayAnywaySelected {
        fun playAnywayForGroup(group: Group)
    }


}
