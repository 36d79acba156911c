/*
 * Works like the groups section but for open roles: a header titled "Open Roles", up to four
 * placeholder rows, and a "View N More" footer when there are more than four. The footer tap
 * navigates to the same group list destination, but the bundle carries only the "open_roles" type,
 * not the list, and no analytics event is sent.
 */
package com.beldara.ui.modules.dashboard.sections

import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.ui.sharedVH.OpenRoleItemVH
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.extensions.singleClick
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DashboardOpenRolesSection(val items: ArrayList<Placeholder>) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.row_dashboard_open_role)
        .headerResourceId(R.layout.section_header_view)
        .footerResourceId(R.layout.row_dashboard_view_more_footer)
        .build()
) {

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return OpenRoleItemVH(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as OpenRoleItemVH
        vh.bindItem(items[position])
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val vh = holder as SectionHeaderVH

        vh.bindItem("Open Roles")
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewMoreFooterVH(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        val vh = holder as ViewMoreFooterVH

        // getContentItemsTotal returns 4 whenever the footer is shown, so 10 roles, for example,
        // give "View 6 More".
        vh.bindItem("View ${items.size - getContentItemsTotal()} More", true)

        vh.contentView.singleClick({
            it?.run {
                val bundle = Bundle()
                // The type string is the only argument handed to the destination.
                bundle.putString("group_type", "open_roles")

                val navController = Navigation.findNavController(this)
                navController.navigate(R.id.dashboard_to_beldaraGroupListFragment, bundle)
            }
        })
    }

    override fun getContentItemsTotal(): Int {
        // Clearing the footer flag and then setting it only when needed ties the footer's
        // visibility to the current list size each time the count is queried.
        setHasFooter(false)
        if(items.size > 4) {
            setHasFooter(true)
            return 4
        }
        return items.size
    }



}
