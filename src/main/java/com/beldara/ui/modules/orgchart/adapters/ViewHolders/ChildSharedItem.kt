/*
 * Row data for a child card of a shared role: its graph node, the role and two optional users.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.sdk.api.models.org.SharedRole

class ChildSharedItem(override var graph: Graph?, val sharedRole: SharedRole?, var user1: BaseUser?, var user2: BaseUser?) : OrgChartItem(graph)
