/*
 * Base holder for org chart rows: finds the connector lines and card background, wraps whichever
 * front and back OrgChartCardView exist in card holders, and positions the lines by margins.
 * setPositionInfo must come first, since setMargins reads isFirst and isLast; setMargins passes
 * the same dp values on to both cards.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.BaseUser
import com.beldara.ui.modules.orgchart.OrgChartCardView
import com.beldara.utils.UIUtils

open class OrgChartViewHolder(
    itemView: View,
    val clickHandler: ((Long?) -> Unit)?,
    val longClickHandler: (BaseUser) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    val lineTopView: View? = itemView.findViewById(R.id.lineTop)
    val lineBottomView: View? = itemView.findViewById(R.id.lineBottom)
    val connector: ImageView? = itemView.findViewById<View>(R.id.assistant_connector) as? ImageView
    val cardBackground = itemView.findViewById<View>(R.id.card_background)

    var frontCardHolder: OrgChartCardViewHolder? = null
    var backCardHolder: OrgChartCardViewHolder? = null

    var isFirst = false
    var isLast = false

    init {
        val frontCardView = itemView.findViewById<OrgChartCardView>(R.id.cardFront)
        val backCardView = itemView.findViewById<OrgChartCardView>(R.id.cardBack)

        frontCardView?.let { frontCardHolder = OrgChartCardViewHolder(it, this) }
        backCardView?.let { backCardHolder = OrgChartCardViewHolder(it, this) }

    }

    fun setPositionInfo(isFirst: Boolean, isLast: Boolean) {
        this.isFirst = isFirst
        this.isLast = isLast
    }

    open fun setMargins(
        top: Float?,
        right: Float?,
        bottom: Float?,
        left: Float?
    ) {
        frontCardHolder?.setMargins(top, right, bottom, left)
        backCardHolder?.setMargins(top, right, bottom, left)

        (lineTopView?.layoutParams as ConstraintLayout.LayoutParams).let { params ->
            top?.let { params.topMargin = UIUtils.convertDpToPx(itemView.context, (0f).takeIf { !isFirst } ?: it) }
            // Above this line, top reaches the top line only on the first row, and other rows get
            // 0. Here the line's bottom margin resets to 12 dp before the last-assistant case can
            // override it.
            params.bottomMargin = UIUtils.convertDpToPx(itemView.context, 12f)

            // For the last assistant, the top line shows only once the row has a height, and it
            // ends 20 dp plus the connector's height above the bottom.
            if (isLast && this is AssistantViewHolder) {
                lineTopView?.visibility = View.VISIBLE.takeIf { itemView.height > 0 } ?: View.GONE

                val marginBottom = UIUtils.convertDpToPx(itemView.context, 20f)

                params.bottomMargin = marginBottom + (connector?.height ?: 0)
            }
        }

        (lineBottomView?.layoutParams as ConstraintLayout.LayoutParams).let { params ->
            lineBottomView?.visibility = View.VISIBLE

            // The bottom line's bottom margin takes the given value only on the last row, else 0;
            // the last assistant then hides this line entirely.
            bottom?.let { params.bottomMargin = UIUtils.convertDpToPx(itemView.context, (0f).takeIf { !isLast } ?: it) }

            if (isLast && this is AssistantViewHolder) {
                lineBottomView?.visibility = View.GONE
            }
        }
    }
}
