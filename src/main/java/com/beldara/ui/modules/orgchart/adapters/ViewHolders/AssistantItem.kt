/*
 * Assistant row data: a user and a last flag; its null graph makes equals always false.
 */
package com.beldara.ui.modules.orgchart.adapters.ViewHolders

import com.beldara.sdk.api.models.BaseUser

class AssistantItem(var data: BaseUser?, val isLast: Boolean) : OrgChartItem(null)
