package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph

/**
 * baseUser is non-null here; equality still compares graph id only.
 */
class ParentItem(override var graph: Graph?, var baseUser: BaseUser) : OrgChartItem(graph)
