/*
 * Adapts one StatusListEntity to a sectioned RecyclerView section. It shows a header with the day
 * title on a gray background, followed by one status row per counted status. Item binding reads
 * the entity's lazily loaded list, so binding the first row runs the helper query for that day.
 */
package com.beldara.ui.modules.statusList

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.StatusItemVH
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class StatusListSection (
    private val statusListEntity: StatusListEntity,
    private val clickHandler: (() -> Unit)? = null
    ) : Section(SectionParameters.builder().itemResourceId(R.layout.list_item_status).headerResourceId(
        R.layout.calendar_section_header_view
    ).build())
 {

    /**
     * The row count comes from the stored count, not the loaded list, so binding assumes both
     * agree; count 3 binds positions 0 to 2 into sectionData().
     */
    override fun getContentItemsTotal(): Int = statusListEntity.count

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = holder as StatusItemVH
        itemHolder.bindStatus(statusListEntity.sectionData()[position].id)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return StatusItemVH(view, clickHandler)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        // Only SectionHeaderVH holders are bound, and any other header holder is left unchanged.
        if(holder is SectionHeaderVH) {
            holder.bindItem(statusListEntity.sectionTitle)
            holder.itemView.setBackgroundColor(holder.itemView.resources.getColor(R.color.beldaraGrayDashboardNav, null))
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

     override fun equals(other: Any?): Boolean {
         if (this === other) return true
         if (javaClass != other?.javaClass) return false

         other as StatusListSection

         if (statusListEntity != other.statusListEntity) return false

         return true
     }

     override fun hashCode(): Int {
         return statusListEntity.hashCode()
     }


}
