/*
 * Carries one org chart node with a shared role, its two users, and a flag for whether it has an
 * assistant.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole

class SelectedSharedItem(
    override var graph: Graph?,
    val sharedRole: SharedRole?,
    var user1: BaseUser?,
    var user2: BaseUser?,
    val hasAssistant: Boolean
) : OrgChartItem(graph)
