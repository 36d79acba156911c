/*
 * Builds the dashboard's browse tiles once, at construction, from counts and lists read through
 * the group, user and placeholder helpers, and keeps one BrowseSectionData per tile in sections. A
 * category gets a tile only when it has at least one entry, and its label is the company-specific
 * singular or plural name held in PrefsUtils. The section sets an item layout but no header. Row
 * count and binding both read sections, which nothing here rebuilds after init.
 */
package com.beldara.ui.modules.dashboard.sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.ui.modules.dashboard.vh.DashboardBrowseItemVH
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DashboardBrowseSection() : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.cell_dashboard_browse)
        .build()
) {
    /**
     * Filled in init in a fixed order: my groups, departments, groups, locations, everyone, open
     * roles. This order, not the enum's, sets the tile order on screen.
     */
    var sections = ArrayList<BrowseSectionData>()

    init {
        // All counts are read here, so each tile's number reflects the data as it was when the
        // section was created.
        val groupHelper = GroupHelper()
        val countOfEmployees = UserHelper().countOfEntities()
        val countOfVisibileGroups = groupHelper.countOfVisibileGroups()
        val countOfVisibileDepartments = groupHelper.countOfVisibileDepartments()
        val countOfVisibileLocations = groupHelper.countOfVisibileLocations()
        // Open roles are placeholder records whose hiring flag is 1, sorted by newest hiring
        // status update first and then by job title. Only the size of this list is used below.
        val openPlacesHiringNotifications = PlaceholderHelper().getAll(selection = "hiring = 1", sortOrder = "hiring_status_updated_at DESC, job_title ASC")

        var myGroups = GroupHelper().allMyGroups()
        if (myGroups.isNotEmpty()) {
            sections.add(
                BrowseSectionData(
                    "My Groups", myGroups.size, Sections.MyGroups
                )
            );
        }

        if (countOfVisibileDepartments > 0) {
            // A count of exactly 1 takes the singular company label and any larger count takes the
            // plural; for example, 3 departments use the plural name.
            val departmentName = if (countOfVisibileDepartments == 1) PrefsUtils.getSelectedCompanyDepartmentName() else PrefsUtils.getSelectedCompanyDepartmentNamePlural()
            sections.add(
                BrowseSectionData(
                    departmentName, countOfVisibileDepartments, Sections.Departments
                )
            );
        }

        if (countOfVisibileGroups > 0) {
            val groupsName = if (countOfVisibileGroups == 1) PrefsUtils.getSelectedCompanyTeamName() else PrefsUtils.getSelectedCompanyTeamNamePlural()
            sections.add(
                BrowseSectionData(
                    groupsName, countOfVisibileGroups, Sections.Groups
                )
            );
        }

        if (countOfVisibileLocations > 0) {
            val locationName = if (countOfVisibileLocations == 1) PrefsUtils.getSelectedCompanyLocationName() else PrefsUtils.getSelectedCompanyLocationNamePlural()
            sections.add(
                BrowseSectionData(
                    locationName, countOfVisibileLocations, Sections.Locations
                )
            );

        }
        //show everyone group data only if we have at least one employee
        if (countOfEmployees > 0) {
            // Unlike the other tiles, the employee label is chosen by passing the count itself to
            // PrefsUtils.
            val employeeName = PrefsUtils.getSelectedCompanyEmployeeName(countOfEmployees)
            sections.add(
                BrowseSectionData(
                    employeeName, countOfEmployees, Sections.Everyone
                )
            );
        }
        //add section only if found some open places
        if (openPlacesHiringNotifications.isNotEmpty()) {
            sections.add(
                BrowseSectionData(
                    "Open Roles", openPlacesHiringNotifications.size, Sections.OpenRoles
                )
            );
        }
    }

    override fun getContentItemsTotal(): Int {
        return sections.size
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as DashboardBrowseItemVH
        vh.bindItem(sections[position])
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return DashboardBrowseItemVH(view)
    }

    /**
     * Holds one tile's label, the number shown with it, and the category that identifies it.
     */
    class BrowseSectionData(
        var title: String,
        var count: Int,
        var type: Sections
    )

    enum class Sections {
        MyGroups, Departments, Locations, Groups, Everyone, OpenRoles
    }
}
