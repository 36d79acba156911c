/*
 * Shows the user's groups on the dashboard under a "Your Groups" header, capped at four rows, with
 * a "View N More" footer when the list is longer. Tapping the footer sends an analytics track and
 * then navigates to the group list screen, passing the full list. The footer's visibility and its
 * label both depend on getContentItemsTotal, which sets the footer flag each time it is called.
 */
package com.beldara.ui.modules.dashboard.sections

import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.Group
import com.beldara.ui.sharedVH.GroupItemVH
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Properties
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DashboardGroupsSection(val items: ArrayList<Group>) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.row_dashboard_group)
        .headerResourceId(R.layout.section_header_view)
        .footerResourceId(R.layout.row_dashboard_view_more_footer)
        .build()
) {

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return GroupItemVH(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as GroupItemVH
        vh.bindItem(items[position], "Dashboard Screen")
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val vh = holder as SectionHeaderVH

        vh.bindItem("Your Groups")
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewMoreFooterVH(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        val vh = holder as ViewMoreFooterVH

        // The hidden count is the full size minus the rows shown; with 7 groups, 4 are shown and
        // the footer reads "View 3 More".
        vh.bindItem("View ${items.size - getContentItemsTotal()} More", true)

        vh.contentView.singleClick({
            // Inside run, this is the tapped view, which supplies both the context for analytics
            // and the view used to look up the navigation controller.
            it?.run {
                val bundle = Bundle()
                bundle.putString("group_type", "your_groups")
                // The whole items list goes into the bundle, including the groups hidden from the
                // dashboard.
                bundle.putSerializable("your_groups", items)

                val properties = Properties()
                properties.putValue("action", "single_tap")
                properties.putValue("widget", "view_more_your_groups")
                properties.putValue("destination", "Groups List Screen")
                AnalyticsHelper.sendTrack(context,  "Dashboard Screen", properties)

                val navController = Navigation.findNavController(this)
                navController.navigate(R.id.dashboard_to_beldaraGroupListFragment, bundle)
            }
        })
    }

    override fun getContentItemsTotal(): Int {
        // The footer flag is cleared first so that a list that shrinks to four or fewer loses its
        // footer.
        setHasFooter(false)
        if(items.size > 4) {
            setHasFooter(true)
            return 4
        }
        return items.size
    }



}
