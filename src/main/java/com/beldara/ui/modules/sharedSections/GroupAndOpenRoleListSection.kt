/*
 * Shows one list of either open roles (Placeholder) or groups as a section of a sectioned
 * RecyclerView adapter. Because the item view is marked as provided, the library asks this section
 * to inflate each row and wrap it in a holder. Both steps pick the open-role or group variant from
 * the first item alone, and binding then casts the holder to match each item's type.
 */
package com.beldara.ui.modules.sharedSections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.ui.sharedVH.GroupItemVH
import com.beldara.ui.sharedVH.OpenRoleItemVH

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class GroupAndOpenRoleListSection (val items: ArrayList<Any>) : StatelessSection(SectionParameters.builder().itemViewWillBeProvided().build()) {

    override fun getContentItemsTotal(): Int {
        return items.size
    }

    override fun getItemView(parent: ViewGroup?): View {
        return if (items.size > 0 && items.first() is Placeholder) {
            LayoutInflater.from(parent?.context).inflate(R.layout.row_dashboard_open_role, parent, false)
        } else {
            LayoutInflater.from(parent?.context).inflate(R.layout.row_dashboard_group, parent, false)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items that are neither Placeholder nor Group leave the holder unbound. A list mixing
        // both kinds gets the first item's layout and holder for every row.
        when (items[position]) {
            is Placeholder -> (holder as OpenRoleItemVH).bindItem(items[position] as Placeholder)
            is Group -> (holder as GroupItemVH).bindItem(items[position] as Group, "Groups List Screen")
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return if (items.size > 0 && items.first() is Placeholder) {
            OpenRoleItemVH(view)
        } else {
            GroupItemVH(view)
        }
    }

}
