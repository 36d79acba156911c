/*
 * Shows a bottom-anchored dialog with up to two user avatars, an optional dotted-line count row
 * and an optional hiring-description row, each leading to a navigation or a callback. Callers set
 * state through one of the bind overloads before the dialog builds its view, because onCreateView
 * reads user1, user2, graph, placeholder and showDottedLines only once. The NavController comes in
 * through the secondary constructor and is attached to the root view, so later lookups from the
 * view find it. Every click path dismisses the dialog.
 */
package com.beldara.dialogs

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.beldara.R
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Picasso

class ProfileChoiceDialogFragment() : DialogFragment() {
    private lateinit var navigationController: NavController

    /**
     * Only this constructor sets the controller; the empty one leaves it uninitialized, which
     * onCreate and onCreateView both check.
     */
    constructor(navigationController: NavController) : this() {
        this.navigationController = navigationController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (rotation, process restore), it has lost its caller's controller
        // and what was bound to it: it closes.
        if (!::navigationController.isInitialized) dismiss()
    }

    lateinit var profileLeft: View
    lateinit var profileRight: View
    lateinit var leftImageView: ImageView
    lateinit var rightImageView: ImageView

    var user1: User? = null
    var user2: User? = null
    var graph: Graph? = null
    /**
     * Together with a positive dottedLineCount on graph, this decides whether the dotted-line row
     * is shown.
     */
    var showDottedLines: Boolean = true
    /**
     * the handler used for handling a dotted line view
     *
     * the long value passed in is the Graph's id
     */
    var dottedLineClickHandler: ((Long) -> Unit)? = null


    /**
     * Set by bind(placeholder); only a hiring placeholder with a non-blank description reveals the
     * description row.
     */
    var placeholder: Placeholder? = null

    @SuppressLint("InflateParams", "SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a dialog window this throws, so the fragment has to be shown as a dialog rather
        // than embedded.
        dialog?.window?.let { window ->

            window.setGravity(Gravity.START or Gravity.BOTTOM)
            window.attributes =
                window.attributes.apply {
                    x = 0
                    y = 0
                }
        } ?: throw NullPointerException()

        dialog?.setTitle(R.string.profiles)

        val view: View = inflater.inflate(R.layout.dialog_profile_choice, container, false)

        view.setBackgroundColor(resources.getColor(android.R.color.transparent, null))

        val profile_left: View = view.findViewById(R.id.profile_left)
        val profile_right: View = view.findViewById(R.id.profile_right)

        // The listeners read user1 and user2 when clicked, not when the view is created.
        profile_left.setOnClickListener {
            showUserProfile(this.user1)
        }

        profile_right.setOnClickListener {
            showUserProfile(this.user2)
        }

        leftImageView = view.findViewById(R.id.imageLeft)
        rightImageView = view.findViewById(R.id.imageRight)

        profileLeft = view.findViewById(R.id.profile_left)
        profileRight = view.findViewById(R.id.profile_right)

        // Hidden by default; only the placeholder branch below can make it visible again.
        view.findViewById<LinearLayout>(R.id.newHireDescription).visibility = View.GONE

        val close: Button = view.findViewById(R.id.dialog_chooser_close)

        close.setOnClickListener {
            this.dismiss()
        }

        // A null graph counts as 0, so the row stays hidden; for example, a count of 3 with
        // showDottedLines false also hides it.
        if (
            (graph?.dottedLineCount() ?: 0) > 0 &&
            showDottedLines
        ) {
            view.findViewById<LinearLayout>(R.id.dotted_line_item).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_dotted_line_count).text = "${graph?.dottedLineCount()}"
        } else {
            view.findViewById<LinearLayout>(R.id.dotted_line_item).visibility = View.GONE
        }

        // The listener is attached even when the row is gone. It looks up the dotted-line graph
        // for the current graph's data_id and falls back to the plain graph for that id, then
        // passes the resolved graph id to the handler; a missing data_id or unresolved graph
        // throws.
        view.findViewById<LinearLayout>(R.id.dotted_line_item).setOnClickListener {
            dismiss()
            // fetch the graph
            var graph: Graph? =
                GraphHelper()
                    .getDottedLineGraphFromDataID(this.graph?.data_id ?: throw NullPointerException())

            if (graph == null) {
                graph = GraphHelper().getGraphFromDataID(this.graph?.data_id ?: throw NullPointerException())
            }

            dottedLineClickHandler?.invoke(graph?.id ?: throw NullPointerException())
        }

        placeholder?.let { placeholder ->
            if (placeholder.hiring && !placeholder.description.isNullOrBlank()) {
                view.findViewById<LinearLayout>(R.id.newHireDescription).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.newHireDescription).singleClick {
                    val args = Bundle()
                    // This reads the placeholder field at click time, so a later bind(placeholder)
                    // changes the id that is sent.
                    args.putString("placeholder_id", this.placeholder?.id ?: throw NullPointerException())
                    navigationController.navigate(
                        R.id.action_to_hiringRoleDescriptionFragment,
                        args
                    )
                    dismiss()
                }
            } else {
                view.findViewById<LinearLayout>(R.id.newHireDescription).visibility = View.GONE
            }
        }

        bindAvatars()
        // showUserProfile looks up the controller from this view, so without this line that lookup
        // depends on whatever controller an ancestor holds.
        if (::navigationController.isInitialized) Navigation.setViewNavController(view, navigationController)
        return view
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // The dialog is made full width and only as tall as its content.
            it.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setStyle(
                STYLE_NORMAL,
                R.style.AppTheme
            )
        }
    }

    /**
     * Only the left slot is filled; user2 keeps any earlier value, and graph comes from the
     * reports-to lookup for the user id.
     */
    fun bind(user: User): ProfileChoiceDialogFragment {
        this.user1 = user
        this.graph = GraphHelper().getReportsToGraphFromDataID(user.id)

        return this
    }

    /**
     * This sets the flag and delegates, but returns Unit, so unlike the other overloads it cannot
     * be chained.
     */
    fun bind(sharedRole: SharedRole, showDottedLines: Boolean) {
        this.showDottedLines = showDottedLines
        bind(sharedRole)
    }

    fun bind(sharedRole: SharedRole): ProfileChoiceDialogFragment {
        this.graph = GraphHelper().getDottedLineGraphFromDataID(sharedRole.id)

        // Only the first two graphables are used, so a list of three ignores index 2; an empty
        // list throws at index 0.
        if (sharedRole.graphables.size > 1) {
            this.user1 = UserHelper().get(
                sharedRole.graphables[0].toLong()
            )
            this.user2 = UserHelper().get(
                sharedRole.graphables[1].toLong()
            )
        } else {
            this.user1 = UserHelper().get(
                sharedRole.graphables[0].toLong()
            )
            this.user2 = null
        }

        return this
    }

    /**
     * Users are not set here, so the avatars show whatever an earlier bind left behind.
     */
    fun bind(placeholder: Placeholder): ProfileChoiceDialogFragment {
        this.placeholder = placeholder
        this.graph = GraphHelper().getReportsToGraphFromDataID(placeholder.id)

        return this
    }

    private fun bindAvatars() {
        // A null user hides the whole profile container, not just the image.
        profileLeft.visibility = when (this.user1) {
            null -> View.GONE
            else -> View.VISIBLE
        }

        profileRight.visibility = when (this.user2) {
            null -> View.GONE
            else -> View.VISIBLE
        }

        bindAvatar(user1, leftImageView)
        bindAvatar(user2, rightImageView)
    }

    private fun bindAvatar(user: User?, imageView: ImageView) {
        if (user == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE

            // If avatar_urls is null or has no "medium" entry, the default avatar drawable is
            // loaded instead.
            user.avatar_urls?.get("medium")?.let {
                Picasso.get()
                    .load(
                        Uri.parse(
                            it
                        )
                    )
                    .into(imageView)
            } ?: Picasso
                .get()
                .load(R.drawable.avatar_default)
                .into(imageView)
        }
    }

    /**
     * A null user is ignored. Otherwise the dialog is dismissed first, then the profile is opened
     * with the user id; a missing view throws.
     */
    private fun showUserProfile(user: User?) {
        user?.let {
            this.dismiss()

            val arguments = Bundle()
            arguments.putLong("user_id", user.id)

            view?.let { view: View ->
                Navigation
                    .findNavController(view)
                    .navigate(R.id.action_to_beldaraProfileFragment, arguments)
            } ?: throw NullPointerException()

        }
    }
}
