/*
 * Shows one group's address as a single-row section of a sectioned RecyclerView list. The row's
 * holder is built with the group and with this section, and each bind asks that holder to fill
 * itself from the same group.
 */
package com.beldara.ui.modules.group.sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.group.vh.GroupAddressVH
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class GroupAddressSection(val group: Group) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.group_address_section)
            .loadingResourceId(R.layout.section_loading)
            .build()
    ) {
    /**
     * There is always exactly one content row, the address row, whatever the group holds.
     */
    override fun getContentItemsTotal(): Int = 1

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return GroupAddressVH(view, group, this)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when (holder) {
            is GroupAddressVH -> {
                holder.bindItem()
            }
        }
    }
}
