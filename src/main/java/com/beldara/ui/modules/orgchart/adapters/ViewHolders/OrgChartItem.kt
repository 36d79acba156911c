/*
 * Base row data keyed by graph id: two items are equal only when they are the same class and both
 * graphs have the same non-null id.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.org.Graph

open class OrgChartItem(
    open var graph: Graph?
) {

    override fun equals(other: Any?): Boolean {
        graph ?: return false
        other ?: return false

        if (this.javaClass != other.javaClass) return false

        val thisId = graph?.id
        val otherId = (other as OrgChartItem).graph?.id ?: return false

        return thisId == otherId
    }

    override fun hashCode(): Int {
        return graph?.hashCode() ?: 0
    }
}
