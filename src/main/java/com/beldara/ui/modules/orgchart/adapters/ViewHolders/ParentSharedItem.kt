/*
 * Carries one org chart node with a shared role and its two users, which ParentViewHolder binds
 * into a single card.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole

class ParentSharedItem(
    override var graph: Graph?,
    val sharedRole: SharedRole?,
    var user1: BaseUser?,
    var user2: BaseUser?
) : OrgChartItem(graph)
