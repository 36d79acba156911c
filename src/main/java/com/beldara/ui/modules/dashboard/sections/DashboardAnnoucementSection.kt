/*
 * Supplies a dashboard section with a fixed header titled "Announcement" and a single announcement
 * row, building each view holder from the layouts given in the section parameters and binding it
 * from the items list passed in.
 */
package com.beldara.ui.modules.dashboard.sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.Announcement
import com.beldara.ui.modules.dashboard.vh.AnnouncementItemVH
import com.beldara.ui.sharedVH.SectionHeaderVH
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DashboardAnnoucementSection(val items: ArrayList<Announcement>) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.row_dashboard_announcement)
        .headerResourceId(R.layout.dashboard_section_header_view)
        .build()
) {
    /**
     * The row count is fixed at one however long items is, so only the first announcement is ever
     * shown.
     */
    override fun getContentItemsTotal(): Int {
        return 1 //return one item only
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return AnnouncementItemVH(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as AnnouncementItemVH
        // With a single row the section-relative position can only be 0, so this binds items[0].
        vh.bindItem(items[position])
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val vh = holder as SectionHeaderVH

        vh.bindItem("Announcement")
    }

}
