/*
 * Binds an assistant row: clears the graph on the front card, fills the card with the user only
 * for User, Placeholder or GraphUser data, and gives the last assistant a 48 dp bottom margin.
 * Margins are reapplied after each layout change because, for the last row, the base setMargins
 * depends on the row and connector heights.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import android.view.View
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.api.models.org.Placeholder

class AssistantViewHolder(
    itemView: View,
    clickHandler: ((Long?) -> Unit)?,
    longClickHandler: (BaseUser) -> Unit
) : OrgChartViewHolder(itemView, clickHandler, longClickHandler) {
    var item: AssistantItem? = null

    init {

        itemView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateMargins()
        }
    }

    fun bind(item: AssistantItem) {
        this.item = item
        itemView.visibility = View.VISIBLE

        setMargins(8f, null, 48f.takeIf { item.isLast } ?: 0f, 61f)

        frontCardHolder?.bindGraph(null, false, false)

        when (item.data) {
            is User,
            is Placeholder,
            is GraphUser -> frontCardHolder?.bindUser(item.data)
        }
    }

    fun updateMargins() {
        item?.let {
            setMargins(8f, null, 48f.takeIf { item?.isLast == true } ?: 0f, 61f)
        }
    }
}
