/*
 * Carries one org chart node with its user and a flag for whether it has an assistant.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph

class SelectedItem(
    override var graph: Graph?,
    var baseUser: BaseUser?,
    val hasAssistant: Boolean
) : OrgChartItem(graph)
