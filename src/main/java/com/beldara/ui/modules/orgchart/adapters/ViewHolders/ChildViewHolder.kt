/*
 * Binds child rows, either a single-user ChildItem or a two-user ChildSharedItem. Each public bind
 * fills the front card and sends clicks with the graph id. It then either styles the row as part
 * of a dotted-line box or sets a 24 dp bottom margin on the last row. setPositionInfo must run
 * before binding, because both paths read isFirst and isLast.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.view.View
import com.beldara.R
import com.beldara.sdk.api.models.BaseUser
import com.beldara.utils.UIUtils

class ChildViewHolder(
    itemView: View,
    clickHandler: (Long?) -> Unit,
    longClickHandler: (BaseUser) -> Unit
) : OrgChartViewHolder(itemView, clickHandler, longClickHandler) {

    /**
     * Hides both connector lines and picks one of four backgrounds so that stacked rows read as
     * one dotted box. A lone row gets the full box with 8 dp padding all round. The first row
     * drops its bottom padding, the last drops its top padding, and middle rows keep only side
     * padding.
     */
    fun updateViewForDottedLine() {
        lineTopView?.visibility = View.GONE
        lineBottomView?.visibility = View.GONE

        val padding = UIUtils.convertDpToPx(itemView.context, 8f)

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

        cardBackground?.visibility = View.VISIBLE

        lineTopView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        lineBottomView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun bind(item: ChildItem, dottedLine: Boolean) {
        bind(item)

        if (dottedLine) {
            updateViewForDottedLine()
        } else {
            // Top is 0, and bottom is 24 dp only on the last row: three rows give bottoms of 0, 0
            // and 24.
            setMargins(0f, null, 24f.takeIf { isLast } ?: 0f, null)
        }
    }

    fun bind(item: ChildSharedItem, dottedLine: Boolean) {
        bind(item)

        if (dottedLine) {
            updateViewForDottedLine()
        } else {
            setMargins(0f, null, 24f.takeIf { isLast } ?: 0f, null)
        }
    }

    private fun bind(item: ChildItem) {
        itemView.visibility = View.VISIBLE

        frontCardHolder?.bindGraph(item.graph, false, true)
        frontCardHolder?.bindUser(item.baseUser)

        itemView.setOnClickListener {
            // A null graph passes a null id to the handler instead of skipping the click.
            clickHandler?.invoke(item.graph?.id)
        }
    }

    private fun bind(item: ChildSharedItem) {
        itemView.visibility = View.VISIBLE

        frontCardHolder?.bindGraph(item.graph, false, true)
        frontCardHolder?.bindShared(item.sharedRole, item.user1, item.user2)
        frontCardHolder?.bindLeftAvatar(item.user1, true, false)
        frontCardHolder?.bindRightAvatar(item.user2, false, true)

        itemView.setOnClickListener {
            clickHandler?.invoke(item.graph?.id)
        }
    }

    fun clearAnimation() {
        itemView.clearAnimation()
    }
}
