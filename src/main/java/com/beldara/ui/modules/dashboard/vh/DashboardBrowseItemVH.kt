/*
 * Binds one dashboard browse row: its title, count, a colored icon chosen by section type, and a
 * click handler that navigates and sends an analytics track. bindItem sets the count before
 * installing the click handler, and the handler later reads the count text back from tvCount to
 * decide whether the tap does anything. Everyone and Departments have their own destinations.
 * Every other type goes to a shared group list, with the type passed as "group_type". Analytics
 * properties are assembled per type inside the click and sent only after navigating.
 */
package com.beldara.ui.modules.dashboard.vh

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.widget.IconTextView
import com.beldara.R
import com.beldara.ui.modules.dashboard.sections.DashboardBrowseSection
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.beldara.utils.find
import com.segment.analytics.Properties

class DashboardBrowseItemVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tvCount = itemView.find(R.id.tvBrowseCount) as AppCompatTextView
    private val tvTitle = itemView.find(R.id.tvBrowseTitle) as AppCompatTextView
    /**
     * The icon view shows an Iconify glyph named by a brace token such as "{flag}".
     */
    private val tvIcon = itemView.find(R.id.tvBrowseIcon) as IconTextView

    fun bindItem(sectionData: DashboardBrowseSection.BrowseSectionData) {
        tvTitle.text = sectionData.title
        addCountToTextView(sectionData.count)
        addItemClick(sectionData.type)
        // Each listed section sets its own glyph, tint and rounded background. Any other type
        // leaves the icon exactly as a previous bind on this recycled view left it.
        when(sectionData.type) {
            DashboardBrowseSection.Sections.MyGroups -> {
                tvIcon.text = "{bookmark}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraGrayDarkest, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_gray_lightest, null)
            }
            DashboardBrowseSection.Sections.Departments -> {
                tvIcon.text = "{flag}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraRed, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_red_lightest, null)
            }
            DashboardBrowseSection.Sections.Locations -> {
                tvIcon.text = "{location-pin}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraLime, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_lime_lightest, null)
            }
            DashboardBrowseSection.Sections.Groups -> {
                tvIcon.text = "{people}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraAqua, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_aqua_lightest, null)
            }
            DashboardBrowseSection.Sections.Everyone -> {
                tvIcon.text = "{smiley-face}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraBlue, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_blue_lightest, null)
            }
            DashboardBrowseSection.Sections.OpenRoles -> {
                tvIcon.text = "{sign}"
                tvIcon.setTextColor(itemView.resources.getColor(R.color.beldaraOrange, null))
                tvIcon.background =
                        itemView.resources.getDrawable(R.drawable.rounded_beldara_orange_lightest, null)
            }
            else -> {}
        }
    }
    /**
     * Zero is shown in a lighter gray. Any other value, including a negative one, uses the darker
     * gray. The text written here is also the click gate below.
     */
    fun addCountToTextView(count: Int) {
        tvCount.text = count.toString()
        if (count == 0) {
            tvCount.setTextColor(itemView.context.getColor(R.color.beldaraGrayLight))
        } else {
            tvCount.setTextColor(itemView.context.getColor(R.color.beldaraGrayDarker))
        }
    }

    /**
     * The type is captured when the row is bound, so the handler acts on that row's section.
     */
    fun addItemClick(type: DashboardBrowseSection.Sections) {
        itemView.singleClick {
            // Every track starts with the tap action. The widget and destination keys are added
            // below according to the section.
            val properties = Properties().apply {
                putValue("action", "single_tap")
            }
            // Empty sections are not clickable
            if (tvCount.text != "0") {
                // This compares the displayed text, so a count of 0 written as "0" blocks the tap,
                // while 3 shown as "3" passes.
                when (type) {
                    DashboardBrowseSection.Sections.Everyone -> {
                        properties.apply {
                            putValue("widget", "all_employees_button")
                            putValue("destination", "User List Screen")
                        }
                        Navigation.findNavController(itemView)
                                .navigate(R.id.action_menu_search_to_beldaraDirectoryFragment)
                    }
                    DashboardBrowseSection.Sections.Departments -> {
                        properties.apply {
                            putValue("widget", "all_departments_button")
                            putValue("destination", "Departments List Screen")
                        }
                        Navigation.findNavController(itemView)
                                .navigate(R.id.action_menu_search_to_beldaraDepartmentList)
                    }
                    else -> {
                        // This inner when only picks analytics labels, since all these types share
                        // one destination. Groups, or any type not named here, falls to the
                        // generic groups labels.
                        when (type) {
                            DashboardBrowseSection.Sections.Locations -> {
                                properties.apply {
                                    putValue("widget", "all_locations_button")
                                    putValue("destination", "Locations List Screen")
                                }
                            }
                            DashboardBrowseSection.Sections.OpenRoles -> {
                                properties.apply {
                                    putValue("widget", "all_open_roles_button")
                                    putValue("destination", "Open Roles Screen")
                                }
                            }
                            DashboardBrowseSection.Sections.MyGroups -> {
                                properties.apply {
                                    putValue("widget", "all_my_groups_button")
                                    putValue("destination", "My Groups List Screen")
                                }
                            }
                            else -> {
                                properties.apply {
                                    putValue("widget", "all_groups_button")
                                    putValue("destination", "Groups List Screen")
                                }
                            }
                        }
                        // The destination receives the section type serialized under "group_type",
                        // letting one list screen serve several section types.
                        val bundle = Bundle().apply {
                            putSerializable("group_type", type)
                        }
                        Navigation.findNavController(itemView)
                                .navigate(R.id.dashboard_to_beldaraGroupListFragment, bundle)
                    }
                }
                // This is reached only when the count gate passed, so a tap on an empty section
                // neither navigates nor tracks anything.
                AnalyticsHelper.sendTrack(itemView.context, "Dashboard Screen", properties)
            }
        }
    }
}
