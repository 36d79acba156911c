/*
 * Row data for a child card: its graph node and an optional user.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph

class ChildItem(override var graph: Graph?, var baseUser: BaseUser?) : OrgChartItem(graph)
