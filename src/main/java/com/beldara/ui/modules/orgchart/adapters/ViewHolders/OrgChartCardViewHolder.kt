/*
 * Fills one org chart card with a graph node and the person, placeholder or shared role it holds.
 * bindGraph stores the node in graph, sets the report and dotted-line badges, the department strip
 * and the card height, border and stroke. bindUser and bindShared then fill the avatar and the
 * three text lines. bindAvatar loads the picture through Picasso. getFieldValue reads the stored
 * graph to decide whether a shared role's title replaces a user field, so bindGraph should run
 * before bindUser for that rule to take effect. Long-press handling is attached to the card's
 * parent view and forwarded to parentHolder.longClickHandler.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

import com.joanzapata.iconify.widget.IconImageView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.Utils.BlobUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.FieldDefinition
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.transformations.LeftRoundedTransformation
import com.beldara.transformations.RightRoundedTransformation
import com.beldara.transformations.RoundedTransformation
import com.beldara.ui.modules.orgchart.OrgChartCardView
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.safeLet
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.util.Locale

/**
 * Holds the views of one card and the holder that owns it; parentHolder decides whether the card
 * gets its own border and receives the long presses.
 */
open class OrgChartCardViewHolder(
    var cardView: OrgChartCardView,
    var parentHolder: OrgChartViewHolder
) {

    /**
     * Each view is looked up once and safely cast, so a layout that lacks an id leaves the field
     * null and every later use of it is skipped by the ?. calls.
     */
    private val imageView: ImageView? = cardView.findViewById<View>(R.id.image) as? ImageView
    val imageViewLeft: ImageView? = cardView.findViewById<View>(R.id.image_left) as? ImageView
    val imageViewRight: ImageView? = cardView.findViewById<View>(R.id.image_right) as? ImageView
    val line1Text: TextView? = cardView.findViewById<View>(R.id.line1) as? TextView
    val line2Text: TextView? = cardView.findViewById<View>(R.id.line2) as? TextView
    val line3Text: TextView? = cardView.findViewById<View>(R.id.line3) as? TextView
    val reportsToCount: TextView? = cardView.findViewById<View>(R.id.reports_to_count) as? TextView
    val dottedLineCount: TextView? = cardView.findViewById<View>(R.id.dotted_to_count) as? TextView
    val department: TextView? = cardView.findViewById<View>(R.id.department) as? TextView
    /**
     * Set only by bindGraph and read by getFieldValue; it stays null until bindGraph is called.
     */
    var graph: Graph? = null
    /**
     * Both border drawables are loaded once per holder and swapped into cardView.background
     * depending on whether the node leads a department.
     */
    val normalBg =
        cardView.context.resources.getDrawable(R.drawable.orgchart_child_border, null) as GradientDrawable
    val deptBg =
        cardView.context.resources.getDrawable(R.drawable.orgchart_child_dept_border, null) as GradientDrawable

    /**
     * Null-tolerant, so an id missing from the layout is silently ignored.
     */
    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    /**
     * Both connector lines are always shown. With a null graph only the dotted-line badge is
     * hidden; the reports badge is hidden too, because its count falls back to 0.
     */
    open fun bindGraph(graph: Graph?, isSelected: Boolean, bindClick: Boolean) {
        this.graph = graph
        showView(cardView.findViewById(R.id.line_top))
        showView(cardView.findViewById(R.id.line_bottom))

        // The elvis binds tighter than the comparison, so this reads (count ?: 0) > 0: a null or
        // zero count hides the badge.
        reportsToCount?.visibility =
            if (graph?.directReportCount ?: 0 > 0) View.VISIBLE else View.GONE
        reportsToCount?.setBackgroundResource(
            if (isSelected) {
                R.drawable.orgchart_reports_count_selected
            } else {
                R.drawable.orgchart_reports_count
            }
        )
        // When the count is null this writes "null", but the badge is already GONE in that case.
        reportsToCount?.text = graph?.directReportCount.toString()
        if (graph != null) {
            // Read once into a local so the visibility test and the text use the same value.
            val dottedLineCount = graph.dottedLineCount()
            this.dottedLineCount?.visibility = if (dottedLineCount > 0) View.VISIBLE else View.GONE
            this.dottedLineCount?.text = dottedLineCount.toString()
            val dept = graph.leadsDepartment
            // A department with no name is handled like no department at all: the card falls back
            // to the 64 dp height and the plain border.
            if (dept != null && dept.name != null) {
                department?.visibility = View.VISIBLE
                department?.text = dept.name
                (cardView.layoutParams as ConstraintLayout.LayoutParams).height =
                    UIUtils.convertDpToPx(cardView.context, 88f)
                // Light gray is the fallback for any color that Color.parseColor rejects, because
                // every exception is swallowed.
                var color = Color.LTGRAY

                try {
                    color = Color.parseColor(dept.color)
                } catch (ignored: Exception) {
                }

                val deptPad = UIUtils.convertDpToPx(cardView.context, 4f).toFloat()
                // 255 * 0.15 = 38.25, truncated to 38, so the strip is about 15% opaque over the
                // department color.
                val translucentColor: Int = ColorUtils.setAlphaComponent(color, (255 * .15).toInt())
                val rect = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        translucentColor,
                        translucentColor
                    )
                )
                department?.background = rect
                // A card inside a SelectedViewHolder keeps its own background and stroke. Only the
                // strip's corner rounding differs for it.
                if (parentHolder !is SelectedViewHolder) {
                    cardView.background = deptBg
                    cardView.strokeColor = color
                    cardView.strokeWidth = UIUtils.convertDpToPx(cardView.context, 2f).toFloat()
                    // GradientDrawable radii come in x/y pairs for the top-left, top-right,
                    // bottom-right and bottom-left corners, so this rounds only the top-right
                    // corner by 4 dp.
                    rect.cornerRadii = floatArrayOf(
                        0f,
                        0f,
                        deptPad,
                        deptPad,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                } else {
                    // The first four values round both top corners, so the strip fits the top edge
                    // of a selected card.
                    rect.cornerRadii = floatArrayOf(
                        deptPad,
                        deptPad,
                        deptPad,
                        deptPad,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
            } else {
                // Resets the height and border so a recycled card that showed a department does
                // not keep the taller 88 dp layout.
                department?.visibility = View.GONE
                (cardView.layoutParams as ConstraintLayout.LayoutParams).height =
                    UIUtils.convertDpToPx(cardView.context, 64f)
                // The stroke color and width are cleared as well, because the department branch
                // may have set them on this same view.
                if (parentHolder !is SelectedViewHolder) {
                    cardView.background = normalBg
                    cardView.strokeColor = 0
                    cardView.strokeWidth = 0f
                }
            }
            // The listener goes on the card's parent, so the card must already be attached. It
            // consumes the press even when graph.data is null. A later bindUser with bindClick
            // replaces it.
            if (bindClick) {
                (cardView.parent as View).setOnLongClickListener {
                    graph.data?.let { parentHolder.longClickHandler(it) }
                    true
                }
            }
        } else {
            // Only the dotted-line badge is reset here. The department strip and card height keep
            // their previous state.
            this.dottedLineCount?.visibility = View.GONE
        }

    }

    /**
     * Binds with long-press handling enabled.
     */
    open fun bindUser(baseUser: BaseUser?) {
        bindUser(baseUser, true)
    }

    /**
     * Resolves the full User by id through UserHelper. If no user is found, the result is null and
     * the caller shows the field's name as a prompt.
     */
    private fun getFieldValue(graphUser: GraphUser, fieldName: String): String? {
        val user = UserHelper().get(graphUser.id)
        return user?.let { getFieldValue(it, fieldName) }
    }

    /**
     * Returns a display string for one configured field, or null when the field type is not
     * handled or has no value.
     */
    private fun getFieldValue(user: User, fieldName: String): String? {
        var value: String? = null
        // The early return skips the field definition entirely, so every requested field of a
        // shared-role node yields the same job title.
        graph?.let { g ->
            // Shared roles show the role's job title instead of a per-user field
            if (g.type.equals(SharedRole.GRAPH_TYPE)) return g.data?.job_title
        }
        val definition: FieldDefinition = FieldDefinitionHelper().get(fieldName)
        // Only the five scalar types listed below are read. Any other non-array type leaves value
        // null.
        if (definition.field_type != "array" && definition.field_type != "enum") {
            if (definition.field_type == "date") {
                value = user.getStaticField(fieldName)
            } else if (definition.field_type == "address") {
                value = user.getStaticField(fieldName)
            } else if (definition.field_type == "email") {
                value = user.getStaticField(fieldName)
            } else if (definition.field_type == "phone") {
                value = user.getStaticField(fieldName)
            } else if (definition.field_type == "string") {
                value = user.getStaticField(fieldName)
            }
        } else {
            // Array and enum values are joined with the default ", " separator. An empty list
            // stays null, so the line falls back to the prompt.
            var array = BlobUtils.getArrayListFromField(definition, user)
            if (array != null && array.isNotEmpty()) value =
                array.joinToString()
        }
        value?.let { nonnullValue ->
            // Phone values are stored as "number;extension"
            if (definition.field_type == "phone") {
                // For example "123;45" splits into "123" and "45": the first part is formatted and
                // the result becomes "<formatted> x45". A value without ";" yields just the
                // formatted number.
                val parts = nonnullValue.split(";")
                value = UIUtils.formatPhoneNumber(parts[0])
                if (parts.size > 1) {
                    value = String.format(Locale.getDefault(), "%s x%s", value, parts[1])
                }
            }
        }

        return value
    }

    /**
     * First resets every view that an earlier bind may have changed, because holders are reused.
     * It then fills the card according to the runtime type of baseUser.
     */
    open fun bindUser(baseUser: BaseUser?, bindClick: Boolean) {
        imageView?.visibility = View.VISIBLE
        imageViewLeft?.visibility = View.GONE
        imageViewRight?.visibility = View.GONE
        cardView.findViewById<IconImageView>(R.id.icon_textView).visibility = View.GONE
        cardView.findViewById<View>(R.id.unassigned_line_2).visibility = View.GONE
        cardView.findViewById<View>(R.id.unassigned_line_3).visibility = View.GONE
        // The avatar is requested for every type, including Placeholder and null. The Placeholder
        // branch then hides imageView again.
        bindAvatar(baseUser, imageView)
        if (baseUser is GraphUser) {
            cardView.findViewById<LinearLayout>(R.id.countView).visibility = View.VISIBLE
            cardView.findViewById<RelativeLayout>(R.id.imageWrapper).setBackgroundResource(0)
            val application = BeldaraApplication.get()
            val cachedFields = application.companyHelper.orgChartFields()
            var field1 = cachedFields?.getOrNull(0) ?: "job_title"
            var field2 = cachedFields?.getOrNull(1) ?: "office_phone"

            val field1Value = getFieldValue(baseUser, field1)
            val field2Value = getFieldValue(baseUser, field2)

            line2Text?.text =
                baseUser.name

            // A real value is shown in the darker gray. Otherwise the field definition's name is
            // shown in light gray as a prompt. If the definition is also null, the line keeps its
            // old text.
            if (field1Value != null && field1Value.isNotEmpty()) {
                line1Text?.text = field1Value
                line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGrayDarker))
            } else {
                val definition: FieldDefinition? = FieldDefinitionHelper().get(field1)
                definition?.let {
                    line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGray))
                    line1Text?.setText(definition.name)
                }
            }


            if (field2Value != null && field2Value.isNotEmpty()) {
                line3Text?.text = field2Value
                line3Text?.setTextColor(line3Text!!.context.getColor(R.color.beldaraGrayDark))
            } else {
                val definition: FieldDefinition? = FieldDefinitionHelper().get(field2)
                definition?.let {
                    line3Text?.setTextColor(line3Text!!.context.getColor(R.color.beldaraGray))
                    line3Text?.setText(definition.name)
                }
            }
        } else if (baseUser is User) {
            cardView.findViewById<LinearLayout>(R.id.countView).visibility = View.VISIBLE
            cardView.findViewById<RelativeLayout>(R.id.imageWrapper).setBackgroundResource(0)
            val application = BeldaraApplication.get()
            val cachedFields = application.companyHelper.orgChartFields()
            var field1 = cachedFields?.getOrNull(0) ?: "job_title"
            var field2 = cachedFields?.getOrNull(1) ?: "office_phone"

            val field1Value = getFieldValue(baseUser, field1)
            val field2Value = getFieldValue(baseUser, field2)

            line2Text?.text =
                baseUser.name
            if (field1Value != null && field1Value.isNotEmpty()) {
                line1Text?.text = field1Value
                line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGrayDarker))
            } else {
                val definition: FieldDefinition? = FieldDefinitionHelper().get(field1)
                definition?.let {
                    line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGray))
                    line1Text?.setText(definition.name)
                }
            }


            if (field2Value != null && field2Value.isNotEmpty()) {
                line3Text?.text = field2Value
                line3Text?.setTextColor(line3Text!!.context.getColor(R.color.beldaraGrayDark))
            } else {
                val definition: FieldDefinition? = FieldDefinitionHelper().get(field2)
                definition?.let {
                    line3Text?.setTextColor(line3Text!!.context.getColor(R.color.beldaraGray))
                    line3Text?.setText(definition.name)
                }
            }
        } else if (baseUser is Placeholder) {
            // A hiring placeholder shows the hiring artwork. The info icon appears only when the
            // description has visible text.
            if (baseUser.hiring) {
                cardView.findViewById<RelativeLayout>(R.id.imageWrapper)
                    .setBackgroundResource(R.drawable.ic_hiring)
                cardView.findViewById<View>(R.id.unassigned_line_2).visibility = View.GONE
                cardView.findViewById<View>(R.id.unassigned_line_3).visibility = View.GONE
                // Any other placeholder shows the unassigned avatar background and the extra
                // unassigned lines.
                if (baseUser.description?.isNotBlank() == true && baseUser.description?.isNotEmpty() == true) {
                    cardView.findViewById<IconImageView>(R.id.icon_textView).visibility = View.VISIBLE
                }
            } else {
                cardView.findViewById<RelativeLayout>(R.id.imageWrapper)
                    .setBackgroundResource(R.drawable.unassigned_node_avatar)
                cardView.findViewById<View>(R.id.unassigned_line_2).visibility = View.VISIBLE
                cardView.findViewById<View>(R.id.unassigned_line_3).visibility = View.VISIBLE
            }
            // Placeholders never show a photo, so all three image views are hidden and the name
            // and second field lines are blanked.
            imageView?.visibility = View.GONE
            imageViewLeft?.visibility = View.GONE
            imageViewRight?.visibility = View.GONE
            line2Text?.text = ""
            line3Text?.text = ""
            if (baseUser.job_title != null) {
                line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGrayDarker))
                line1Text?.text = baseUser.job_title
            } else {
                line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGray))
                line1Text?.text = "Job Title"
            }
        }

        // For User, GraphUser and Placeholder the press is forwarded with the bound object. Any
        // other value, including null, clears a listener left by an earlier bind.
        if (bindClick) {
            when {
                baseUser is User || baseUser is GraphUser || baseUser is Placeholder -> {
                    (cardView.parent as View).setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            parentHolder.longClickHandler(baseUser)
                            return true
                        }
                    })
                }
                else -> {
                    (cardView.parent as View).setOnLongClickListener(null)
                }
            }
        }
        if (baseUser !is User && baseUser !is GraphUser) line3Text?.setTextColor(cardView.resources.getColor(R.color.beldaraTextLight, null))
    }

    open fun bindShared(sharedRole: SharedRole?, user1: BaseUser?, user2: BaseUser?) {
        imageView?.visibility = View.GONE
        imageViewLeft?.visibility = View.VISIBLE
        imageViewRight?.visibility = View.VISIBLE
        cardView.findViewById<View>(R.id.unassigned_line_2).visibility = View.GONE
        cardView.findViewById<View>(R.id.unassigned_line_3).visibility = View.GONE
        // A null role and an empty title both fall back to the prompt.
        if (sharedRole?.job_title != null && sharedRole?.job_title!!.isNotEmpty()) {
            line1Text?.text = sharedRole.job_title
            line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGrayDarker))
        } else {
            line1Text?.text = "Job Title"
            line1Text?.setTextColor(line1Text!!.context.getColor(R.color.beldaraGray))
        }
        safeLet(user1, user2) { left, right ->
            line2Text?.text = ""
            line3Text?.text = ""
            cardView.findViewById<View>(R.id.unassigned_line_2).visibility = View.VISIBLE
            cardView.findViewById<View>(R.id.unassigned_line_3).visibility = View.VISIBLE
        } ?: kotlin.run {
            // The non-null check on line2Text makes the !! calls below safe to reach.
            if (user1 != null && line2Text != null) {
                line2Text!!.text = user1.name
                line2Text!!.setTextColor(line2Text!!.context.getColor(R.color.beldaraGrayDarker))
            } else {
                line2Text?.text = "Name"
                line2Text?.setTextColor(line2Text!!.context.getColor(R.color.beldaraGray))
            }

            if (user2 != null && line3Text != null) {
                line3Text!!.text = user2.name
                line3Text!!.setTextColor(line3Text!!.context.getColor(R.color.beldaraGrayDarker))
            } else {
                line3Text?.text = "Name"
                line3Text?.setTextColor(line3Text!!.context.getColor(R.color.beldaraGray))
            }
        }

    }

    /**
     * Each margin is given in dp and converted by UIUtils.convertDpToPx. A null argument leaves
     * that margin as it was.
     */
    open fun setMargins(top: Float?, right: Float?, bottom: Float?, left: Float?) {
        val params = cardView.layoutParams as ConstraintLayout.LayoutParams
        top?.let {
            params.topMargin = UIUtils.convertDpToPx(cardView.context, it)
        }
        right?.let {
            params.rightMargin = UIUtils.convertDpToPx(cardView.context, it)
        }
        bottom?.let {
            params.bottomMargin = UIUtils.convertDpToPx(cardView.context, it)
        }
        left?.let {
            params.leftMargin = UIUtils.convertDpToPx(cardView.context, it)
        }
    }

    /**
     * Forwards to bindAvatar with the left image of the shared layout; both corners are rounded by
     * default.
     */
    open fun bindLeftAvatar(baseUser: BaseUser?, roundLeftCorners: Boolean = true, roundRightCorners: Boolean = true) {
        bindAvatar(baseUser, imageViewLeft, roundLeftCorners, roundRightCorners)
    }

    open fun bindRightAvatar(baseUser: BaseUser?, roundLeftCorners: Boolean = true, roundRightCorners: Boolean = true) {
        bindAvatar(baseUser, imageViewRight, roundLeftCorners, roundRightCorners)
    }

    /**
     * Shows the local unassigned image at once, then replaces it with the user's medium avatar or
     * the default avatar, cropped and corner-rounded to match the chosen shape.
     */
    open fun bindAvatar(
        baseUser: BaseUser?,
        imageView: ImageView?,
        roundLeftCorners: Boolean = true,
        roundRightCorners: Boolean = true
    ) {
        // A layout without this image view makes the call a no-op.
        imageView ?: return
        // The shape is chosen in the same order as the transformation below. Only both flags give
        // the full shape; left alone gives the left shape; every other case, including neither
        // flag, gives the right shape.
        imageView.setImageResource(
            when {
                roundLeftCorners && roundRightCorners -> {
                    R.drawable.unassigned_node_avatar
                }
                roundLeftCorners -> {
                    R.drawable.unassigned_node_avatar_left
                }
                else -> {
                    R.drawable.unassigned_node_avatar_right
                }
            }
        )
        val displayMetrics = cardView.context.resources.displayMetrics

        // Converts 4 dp using the screen density; at density 2.0 this is 8 px, which toInt then
        // truncates.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            displayMetrics
        )
        // The same three-way choice as above, so the corner radius of the loaded picture matches
        // the unassigned image it replaces.
        val picassoTransform: Transformation = when {
            roundLeftCorners && roundRightCorners -> {
                RoundedTransformation(px.toInt(), 0)
            }
            roundLeftCorners -> {
                LeftRoundedTransformation(px.toInt(), 0)
            }
            else -> {
                RightRoundedTransformation(px.toInt(), 0)
            }
        }

        // Clears any padding so that fit() sizes the picture to the full view bounds.
        imageView.setPadding(0, 0, 0, 0)

        // Only the "medium" entry of avatar_urls is used. A null user, a null map or a missing key
        // all load the default avatar instead.
        val avatarUrl = baseUser?.avatar_urls?.get("medium")
        if (avatarUrl != null) {
            Picasso
                .get()
                .load(avatarUrl)
                .fit()
                .centerCrop()
                .transform(picassoTransform)
                .error(R.drawable.avatar_default)
                .placeholder(R.drawable.avatar_default)
                .into(imageView)
        } else {
            // The default drawable still goes through Picasso, so it gets the same crop and corner
            // rounding as a downloaded avatar.
            Picasso
                .get()
                .load(R.drawable.avatar_default)
                .fit()
                .centerCrop()
                .transform(picassoTransform)
                .into(imageView)
        }

    }
}
