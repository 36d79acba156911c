/*
 * Renders one recognition as a RecyclerView row. UserHelper resolves the recipient and the sender
 * by id, and the row shows them with a formatted creation date, the message rendered as Markdown,
 * and a like counter. bindItem must run before updateLikedBy, because updateLikedBy reads the
 * lateinit mRecognition that bindItem sets. Tapping the like button sends a like or unlike request
 * through the shared API instance, chosen by whether the current user id is already in liked_by;
 * the response replaces mRecognition and redraws the counter. Holders are recycled, so when a user
 * cannot be found, bindItem clears that block's text and listener instead of leaving the previous
 * row's values.
 */
package com.beldara.ui.modules.recognition

import android.os.Bundle
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.Recognition
import com.beldara.sdk.api.models.User
import com.beldara.transformations.RoundedTransformation
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.find
import com.squareup.picasso.Picasso
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class RecognitionItemVH(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Starts as the item passed to bindItem and is replaced by the server's copy after each
     * accepted like or unlike response, so updateLikedBy reads the newest liked_by list.
     */
    lateinit var mRecognition: Recognition

    /**
     * Each view is looked up once, when the holder is created, and reused across binds, so
     * bindItem only changes content and listeners.
     */
    private val tvMessage: TextView = itemView.find(R.id.tvMessage) as TextView
    private val tvUserViewName: TextView = itemView.find(R.id.tvUserViewName) as TextView
    private val tvJobTitle: TextView = itemView.find(R.id.tvJobTitle) as TextView
    private val ivUserProfile: ImageView = itemView.find(R.id.ivUserProfile) as ImageView
    private val tvSenderName: TextView = itemView.find(R.id.tvSenderName) as TextView
    private val tvSenderJobTitle: TextView = itemView.find(R.id.tvSenderJobTitle) as TextView
    private val tvDate: TextView = itemView.find(R.id.tvDate) as TextView
    private val btnApplaud: Button = itemView.find(R.id.btnApplaud) as Button
    private val recognizedUserView: View = itemView.find(R.id.recognizedUserView) as View
    private val senderUserView: View = itemView.find(R.id.senderUserView) as View

    /**
     * Holds the item most recently passed to bindItem; like and unlike callbacks compare against
     * it by reference so that responses for an earlier bind are ignored.
     */
    private var boundRecognition: Recognition? = null



    init {
        itemView.clipToOutline = false
    }

    /**
     * Reapplied on every bind: the recipient name is 17sp and the recipient job title 15sp in the
     * base colour, and both sender lines are 15sp in the light colour.
     */
    private fun setColorAndFonts() {
        tvUserViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tvUserViewName.setTextColor(tvUserViewName.context.getColor(R.color.beldaraTextBase))
        tvJobTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tvJobTitle.setTextColor(tvJobTitle.context.getColor(R.color.beldaraTextBase))
        tvSenderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tvSenderName.setTextColor(tvSenderName.context.getColor(R.color.beldaraTextLight))
        tvSenderJobTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tvSenderJobTitle.setTextColor(tvSenderJobTitle.context.getColor(R.color.beldaraTextLight))
    }

    /**
     * Parses a timestamp of the form yyyy-MM-ddTHH:mm:ssZ as UTC and returns month abbreviation,
     * day and year in the device locale and time zone, so the shown day can differ from the UTC
     * day; input that does not match is logged and returns null, which leaves tvDate empty.
     */
    private fun formatDay(date: String): String? {
        val inputFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        inputFormatter.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val internalDate = inputFormatter.parse(date)
            val outputFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
            return outputFormatter.format(internalDate)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * When inUserProfile is true, the recipient lookup is skipped and its block is hidden;
     * inDashboard decides whether the applaud button is shown and wired.
     */
    fun bindItem(recognition: Recognition, inDashboard: Boolean, inUserProfile: Boolean) {
        this.mRecognition = recognition
        this.boundRecognition = recognition
        itemView.setTag(R.string.noSpaceAfter, true)
        setColorAndFonts()
        val helper = UserHelper()

        if (!inUserProfile) {
            val recognizedUser = helper.get(recognition.recipient_id)
            if (recognizedUser != null) {
                recognizedUserView.singleClick {
                    val bundle = Bundle().apply { putLong("user_id", recognizedUser.id) }

                    Navigation.findNavController(itemView).navigate(R.id.action_to_beldaraProfileFragment, bundle)
                }
                tvUserViewName.text = recognizedUser.name
                tvJobTitle.text = recognizedUser.job_title
                bindAvatar(recognizedUser, ivUserProfile)
            } else {
                // When the recipient is unknown, this clears the click listener and text from a
                // previous bind and cancels any pending Picasso load, so a late image cannot land
                // in this reused view.
                recognizedUserView.setOnClickListener(null)
                tvUserViewName.text = ""
                tvJobTitle.text = ""
                Picasso.get().cancelRequest(ivUserProfile)
                bindAvatar(null, ivUserProfile)
            }
            recognizedUserView.visibility = View.VISIBLE
        } else {
            recognizedUserView.visibility = View.GONE
        }

        // The date is filled only when the sender resolves; otherwise it is blanked together with
        // the sender fields.
        val sender = helper.get(recognition.sender_id)
        if (sender != null) {
            senderUserView.singleClick {
                val bundle = Bundle().apply { putLong("user_id", sender.id) }
                Navigation.findNavController(itemView).navigate(R.id.action_to_beldaraProfileFragment, bundle)
            }
            tvSenderName.text = sender.name
            tvSenderJobTitle.text = sender.job_title
            tvDate.text = formatDay(recognition.created_at)
        } else {
            senderUserView.setOnClickListener(null)
            tvSenderName.text = ""
            tvSenderJobTitle.text = ""
            tvDate.text = ""
        }


        // When hidden, the button keeps any listener from an earlier bind, but it cannot be tapped
        // while GONE.
        if (inDashboard) {
            btnApplaud.singleClick {
                Navigation.findNavController(itemView).navigate(R.id.action_to_beldaraCreateRecognitionFragment)
            }
            btnApplaud.visibility = View.VISIBLE
        } else {
            btnApplaud.visibility = View.GONE
        }

        // A new Markwon instance is built on every bind, with strikethrough, autolinking and
        // inline HTML. A heading break height of 0 removes the rule under headings, and links take
        // the primary colour.
        val markwon = Markwon.builder(itemView.context)
                .usePlugin(StrikethroughPlugin.create())
                .usePlugin(LinkifyPlugin.create())
                .usePlugin(HtmlPlugin.create())
                .usePlugin(object :  AbstractMarkwonPlugin() {
                    override fun configureTheme(builder: MarkwonTheme.Builder) {
                        builder.headingBreakHeight(0).linkColor(itemView.context.getColor(R.color.beldaraPrimaryColor))
                    }
                })
                .build()

        // The message is parsed to spans first and then applied to the TextView through Markwon,
        // so that the links it contains can be tapped.
        val markdown: Spanned = markwon.toMarkdown(recognition.message)
        markwon.setParsedMarkdown(tvMessage, markdown)

        // Draws the counter from the freshly bound item before any click happens.
        updateLikedBy()

        // Unlikes when the current user id is already in liked_by and likes otherwise; error
        // listeners are empty, so a failed request leaves the counter as it was.
        itemView.findViewById<AppCompatButton>(R.id.btnLikedBy).singleClick {
            if (mRecognition.liked_by.contains(PrefsUtils.getCurrentUserID())) {
            BeldaraApi.getsInstance().unLikeRecognition(recognition, Response.Listener {
                // If this holder has since been rebound to another recognition, the response is
                // dropped, so a slow reply cannot overwrite a different row.
                if (boundRecognition !== recognition) return@Listener
                this.mRecognition = it
                updateLikedBy()
            }, Response.ErrorListener { })
            } else {
                BeldaraApi.getsInstance().likeRecognition(recognition, Response.Listener {
                    if (boundRecognition !== recognition) return@Listener
                    this.mRecognition = it
                    updateLikedBy()
                }, Response.ErrorListener { })

            }
        }
    }

    /**
     * Sets the grey background first, because a reused holder may still carry the green one. Green
     * is applied only when the current user is among the likers. With three likers the label is
     * the fixed prefix followed by 3; with an empty list it is the prefix alone.
     */
    fun updateLikedBy() {
        itemView.findViewById<AppCompatButton>(R.id.btnLikedBy).background = itemView.context.getDrawable(R.drawable.gray_lightest_rounded_background)

        itemView.findViewById<AppCompatButton>(R.id.btnLikedBy).text = if (mRecognition.liked_by.isNotEmpty()) {
            if (mRecognition.liked_by.contains(PrefsUtils.getCurrentUserID())) {
                itemView.findViewById<AppCompatButton>(R.id.btnLikedBy).background = itemView.context.getDrawable(R.drawable.rounded_green_border_green_lightest_bg)
            }
            "\uD83D\uDC4F ${mRecognition.liked_by.size}"
        } else {
            "\uD83D\uDC4F"
        }

    }

    /**
     * Shows the unassigned avatar at once, then loads the user's medium avatar URL, if any, with
     * Picasso: fitted, centre-cropped, with rounded corners, and with avatar_default shown while
     * loading. If imageView is null it returns early; a null user or a missing URL keeps the
     * unassigned image.
     */
    private fun bindAvatar(baseUser: User?, imageView: ImageView?) {
        if (imageView == null) return

        imageView.setImageResource(R.drawable.unassigned_node_avatar)

        var avatarUrl: String? = null
        if (baseUser != null) {
            avatarUrl = baseUser.avatar_urls?.get("medium")
        }

        var radius = 5f
        val resources = itemView.context.resources

        // Converts 5dp to pixels for the current screen; at a density of 2.0 that is 10f, which
        // becomes a corner radius of 10 when truncated with toInt.
        val cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, radius, resources.displayMetrics)

        imageView.setPadding(0, 0, 0, 0)
        if (avatarUrl != null) {
            Picasso.get()
                    .load(avatarUrl)
                    .fit()
                    .centerCrop()
                    .transform(RoundedTransformation(cornerRadius.toInt(), 0))
                    .placeholder(R.drawable.avatar_default)
                    .into(imageView);
        }
    }

}
