/*
 * Binds the parent rows of the org chart into the card views it gets from OrgChartViewHolder. A
 * row is either a single-user ParentItem or a two-user ParentSharedItem. Each public bind first
 * runs the matching private bind, which fills the front card, sets the top connector line and
 * sends taps to the click handler with the node id. It then either restyles the card as one
 * segment of a dotted-line group or sets fixed margins.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.view.View
import androidx.core.view.isVisible
import com.beldara.R
import com.beldara.sdk.api.models.BaseUser
import com.beldara.utils.UIUtils

class ParentViewHolder(
    itemView: View,
    clickHandler: (Long?) -> Unit,
    longClickHandler: (BaseUser) -> Unit
) :
    OrgChartViewHolder(itemView, clickHandler, longClickHandler) {

    /**
     * Uses isFirst and isLast to choose the background for this card's segment of the dotted-line
     * group, and hides both connector lines. Padding is set to zero on any edge the card shares
     * with a neighbour, so the segments join. For example, a middle card keeps only 8dp on its
     * left and right.
     */
    fun updateViewForDottedLine() {
        lineTopView?.isVisible = false
        lineBottomView?.isVisible = false
        // Both values are given in dp and converted to pixels for the screen density, so 8dp
        // becomes 16px at density 2.
        val padding = UIUtils.convertDpToPx(itemView.context, 8f)
        val minHeight = UIUtils.convertDpToPx(itemView.context, 24f)
        when {
            isFirst && isLast -> {
                cardBackground?.setBackgroundResource(R.drawable.dotted_line_card_bg)
                cardBackground?.setPadding(padding, padding, padding, padding)
            }
            isFirst -> {
                cardBackground?.setBackgroundResource(R.drawable.dotted_line_card_bg_top)
                cardBackground?.setPadding(padding, padding, padding, 0)
            }
            isLast -> {
                cardBackground?.setBackgroundResource(R.drawable.dotted_line_card_bg_bottom)
                cardBackground?.setPadding(padding, 0, padding, padding)
            }
            else -> {
                cardBackground?.setBackgroundResource(R.drawable.dotted_line_card_bg_middle)
                cardBackground?.setPadding(padding, 0, padding, 0)
            }
        }
        lineTopView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        lineBottomView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The private bind has to run first, because it shows the view and sets the top line. Only
     * after that can the dotted-line restyle hide the lines again. The first margin is 0 instead
     * of 24 when the node leads a department.
     */
    fun bind(item: ParentItem, dottedLine: Boolean) {
        bind(item)
        if (dottedLine) {
            updateViewForDottedLine()
        } else {
            setMargins(if (item.graph?.leadsDepartment != null) 0f else 24f, 12f, 24f, 12f)
        }
    }

    /**
     * Follows the same order as the ParentItem overload, but for the shared-role card.
     */
    fun bind(item: ParentSharedItem, dottedLine: Boolean) {
        bind(item)
        if (dottedLine) {
            updateViewForDottedLine()
        } else {
            setMargins(if (item.graph?.leadsDepartment != null) 0f else 24f, 12f, 24f, 12f)
        }
    }

    private fun bind(item: ParentItem) {
        itemView.isVisible = true
        frontCardHolder?.bindGraph(item.graph, false, false)
        frontCardHolder?.bindUser(item.baseUser)
        // When graph is null, the top line's visibility is not changed here, so it keeps whatever
        // state it had before.
        item.graph?.let {
            if (it.isRoot) {
                lineTopView?.isVisible = false
            } else {
                lineTopView?.isVisible = true
            }
        }
        itemView.setOnClickListener {
            clickHandler?.invoke(item.graph?.id)
        }
    }

    private fun bind(item: ParentSharedItem) {
        itemView.isVisible = true
        // Unlike the single-user bind, this call passes true as the third flag. user1 goes to the
        // left avatar and user2 to the right.
        frontCardHolder?.bindGraph(item.graph, false, true)
        frontCardHolder?.bindShared(item.sharedRole, item.user1, item.user2)
        frontCardHolder?.bindLeftAvatar(item.user1, true, false)
        frontCardHolder?.bindRightAvatar(item.user2, false, true)
        item.graph?.let { lineTopView?.isVisible = !it.isRoot }
        itemView.setOnClickListener {
            clickHandler?.invoke(item.graph?.id)
        }
    }
}
