/*
 * Shows one status row. A skeleton covers the row until bindStatus finds the status by id. It then
 * fills in the author's name and avatar, the status type name tinted in that type's color followed
 * by the formatted dates, and an optional message. bindStatus stores the status in a lateinit
 * field that the row's tap handler and openStatusView read later, so a status must be bound before
 * the row is tapped. A tap opens the signed-in user's own status or another user's profile. A long
 * press opens a contact modal when the user has contact fields, and the profile otherwise.
 */
package com.beldara.ui.sharedVH

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.faltenreich.skeletonlayout.SkeletonLayout
import com.joanzapata.iconify.widget.IconButton
import com.beldara.R
import com.beldara.helpers.Intents
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.helpers.StatusTypeHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.beldara.transformations.LeftRoundedTransformation
import com.beldara.transformations.RightRoundedTransformation
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.modules.contactModal.BeldaraContactFragment
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.extensions.singleLongClick
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.util.Calendar
import java.util.TimeZone

/**
 * clickHandler runs only after a tap on the signed-in user's own status, right after
 * openStatusView.
 */
class StatusItemVH(itemView: View, val clickHandler: (() -> Unit)? = null) : RecyclerView.ViewHolder(itemView) {
    private val tvUserName: AppCompatTextView = itemView.find(R.id.list_item_status_tv_user_name)
    private val tvStatusTimePeriod: AppCompatTextView = itemView.find(R.id.list_item_status_tv_time_period)
    private val tvStatusMessage: AppCompatTextView = itemView.find(R.id.list_item_status_tv_message)
    private val ivUserProfile: ImageView = itemView.find(R.id.list_item_status_iv_profile_picture)
    private val toolTipView: View = itemView.find(R.id.toolTipView)

    /**
     * Set only when statusHelper returns a status for the bound id.
     */
    private lateinit var status: Status

    private val userHelper = UserHelper()
    private val statusHelper = StatusHelper()
    private val statusTypeHelper = StatusTypeHelper()

    /**
     * A freshly created holder shows the skeleton placeholder until bindStatus succeeds.
     */
    init {
        itemView.findViewById<SkeletonLayout>(R.id.skeletonView).showSkeleton()
    }

    fun showSkeleton() {
        itemView.findViewById<SkeletonLayout>(R.id.skeletonView).showSkeleton()
    }

    fun bindStatus(statusID: Long) {
        // If no status exists for the id, nothing is changed and the skeleton stays visible.
        statusHelper.get(statusID)?.let {
            status = it
            itemView.findViewById<SkeletonLayout>(R.id.skeletonView).showOriginal()

            // The message is hidden first so a recycled row does not keep a previous status's
            // message; it is shown again only for a non-empty message.
            tvStatusMessage.visibility = View.GONE

            // bindUser gets its default position of -1 here, so the tooltip is hidden on this
            // path.
            userHelper.get(status.user_id)?.let { bindUser(it) }

            val statusInfo = statusTypeHelper.get(status.status_type_id)
            val dates = status.formatDate

            // capitalize keeps the length, so the span below covers exactly the name; for example,
            // type name "vacation" becomes "Vacation …" with characters 0 to 8 tinted.
            var statusString = "${statusInfo.name.capitalize()} $dates"
            statusString = String.format("%s", statusString)

            val spannable = SpannableString(statusString)

            // Color.parseColor throws IllegalArgumentException when the type's color string is not
            // a valid color.
            val statusTextColor = Color.parseColor(statusInfo.color)

            // Only the status type name is tinted with the type's color
            spannable.setSpan(
                    ForegroundColorSpan(statusTextColor),
                    0,
                    statusInfo.name.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvStatusTimePeriod.text = spannable
            status.message?.let { message ->
                if (message.isNotEmpty()) {
                    tvStatusMessage.visibility = View.VISIBLE
                    tvStatusMessage.text = message
                }
            }
        }
    }

    /**
     * The tooltip is hidden, and PrefsUtils.setShowUserToolTip is called; bindUser reads the
     * stored value back through getShowUserToolTip.
     */
    fun hideToolTip() {
        toolTipView.visibility = View.GONE
        PrefsUtils.setShowUserToolTip()
    }

    fun bindUser(user: User, position: Int = -1) {
        // The tooltip is only offered on the first item
        if (position == 0 && PrefsUtils.getShowUserToolTip()) {
            toolTipView.visibility = View.VISIBLE

            val timesButton: IconButton = toolTipView.findViewById(R.id.tooltip_times)

            timesButton.singleClick { hideToolTip() }

            toolTipView.singleClick { hideToolTip() }

        } else {
            toolTipView.visibility = View.GONE
        }

        ivUserProfile.visibility = View.VISIBLE
        tvUserName.setTextColor(itemView.context.getColor(R.color.beldaraGrayDarkest))
        tvUserName.text = "${user.first_name} ${user.last_name}"
        bindAvatar(user, ivUserProfile)

        // The tap compares the status author's id with PrefsUtils.getCurrentUserID to pick the
        // own-status view or the profile.
        itemView.singleClick {
            if (status.user_id == PrefsUtils.getCurrentUserID()) {
                openStatusView()
                clickHandler?.invoke()
            } else {
                openProfileFragment(user)
            }
        }

        itemView.singleLongClick {
            openContactModalOrProfileFragment(user)
        }
    }

    private fun openStatusView() {
        // A Date is an absolute instant, so the check just asks whether the status's ends_at is
        // still in the future. Only statuses that have not ended open the status screen; the rest
        // show a toast.
        val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
        if (currentDate.before(DateUtils.dateFromString(status.ends_at))) {
            itemView.context.startActivity(Intents.getMyStatus(itemView.context, status))
        } else {
            Toast.makeText(itemView.context, R.string.past_status_error, Toast.LENGTH_LONG).show()
        }
    }

    private fun openProfileFragment(user: User) {
        val arg = Bundle().apply {
            putLong("user_id", user.id)
        }
        Navigation.findNavController(itemView).navigate(R.id.action_to_beldaraProfileFragment, arg)
    }

    private fun openContactModalOrProfileFragment(user: User) {
        // The view's context must be an AppCompatActivity, or these casts throw
        // ClassCastException.
        val contactFields = FieldDefinitionHelper().getAllContactFields(user.stringID)
        if (contactFields.size > 0) {
            val transaction =
                    (itemView.context as AppCompatActivity).supportFragmentManager.beginTransaction()
            val prev =
                    (itemView.context as AppCompatActivity).supportFragmentManager.findFragmentByTag(
                            "contact_modal"
                    )
            // Any existing "contact_modal" fragment is removed in the same transaction, so one
            // modal is shown at a time. DialogFragment.show commits the transaction that adds the
            // new one.
            if (prev != null) {
                transaction.remove(prev)
            }
            transaction.addToBackStack(null)

            val modal = BeldaraContactFragment().newInstance(user.id)

            modal.show(transaction, "contact_modal")
        } else {
            openProfileFragment(user)
        }
    }

    /**
     * The drawable and rounding follow the two corner flags. The only call shown passes neither
     * flag, so both default to true and all corners are rounded.
     */
    private fun bindAvatar(
        data: BaseUser?,
        imageView: ImageView?,
        roundLeftCorners: Boolean = true,
        roundRightCorners: Boolean = true
    ) {
        if (imageView == null) return

        imageView.setImageResource(
                if (roundLeftCorners && roundRightCorners) R.drawable.unassigned_node_avatar
                else if (roundLeftCorners) R.drawable.unassigned_node_avatar_left
                else R.drawable.unassigned_node_avatar_right
        )

        val imageUrl = data?.avatar_urls?.get("medium")

        val transformation: Transformation

        // A 5dp corner radius is converted to pixels and then truncated by toInt; at density 2.0
        // this gives 10px.
        val px =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5.0F,
                        itemView.context.resources.displayMetrics
                )

        transformation = if (roundLeftCorners && roundRightCorners) {
            RoundedTransformation(px.toInt(), 0)
        } else if (roundLeftCorners) {
            LeftRoundedTransformation(px.toInt(), 0)
        } else {
            RightRoundedTransformation(px.toInt(), 0)
        }

        imageView.setPadding(0, 0, 0, 0)

        // With no "medium" URL, a User gets the default avatar, while any other BaseUser keeps the
        // unassigned drawable set above. With a URL, the default avatar serves as both placeholder
        // and error image.
        if (imageUrl == null && data is User) {
            Picasso.get()
                    .load(R.drawable.avatar_default)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .into(imageView)
        } else if (imageUrl != null) {
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .into(imageView)
        }
    }
}
