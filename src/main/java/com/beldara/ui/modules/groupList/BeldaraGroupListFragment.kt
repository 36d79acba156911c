/*
 * Shows a full-screen list of groups, locations, departments, open roles or the user's own groups,
 * picked by a section type passed in the fragment arguments. onCreateView inflates the layout and
 * reads that type into groupType. onResume then rebuilds items from helper queries, sets the title
 * and attaches a sectioned adapter with one list section. getFragmentTag maps the same type to a
 * screen name.
 */
package com.beldara.ui.modules.groupList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.api.helpers.CompanyHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.PlaceholderHelper
import com.beldara.sdk.api.models.Group
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.dashboard.sections.DashboardBrowseSection
import com.beldara.ui.modules.sharedSections.GroupAndOpenRoleListSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class BeldaraGroupListFragment : BeldaraNavFragment(R.color.beldaraGrayLightest) {

  /**
   * Stays null until onCreateView reads the arguments. getFragmentTag falls back to the groups
   * label in that case, while onResume throws for null or any unlisted type.
   */
  private var groupType: DashboardBrowseSection.Sections? = null
  /**
   * Holds mixed model objects, such as groups or placeholders, that are handed to the list
   * section.
   */
  private var items: ArrayList<Any> = arrayListOf()

  override fun getFragmentTag(): String {
    return when(groupType) {
      DashboardBrowseSection.Sections.Groups -> "Groups List Screen"
      DashboardBrowseSection.Sections.Locations -> "Locations List Screen"
      DashboardBrowseSection.Sections.Departments -> "Departments List Screen"
      DashboardBrowseSection.Sections.OpenRoles -> "Open Roles Screen"
      DashboardBrowseSection.Sections.MyGroups -> "My Groups List Screen"
      else -> "Groups List Screen"
    }
  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View {
    // The bottom navigation is shown only when the host is BeldaraMainActivity; other hosts are
    // left untouched.
    if (activity is BeldaraMainActivity) { (activity as BeldaraMainActivity).toggleBottomNavigation(true) }
    val fragmentView = inflater.inflate(R.layout.fragment_list_view, container, false)
    groupType = arguments?.get("group_type") as? DashboardBrowseSection.Sections
    // The section type is read on every creation. Other arguments are read only on first creation
    // and not again when restored from saved state.
    if(savedInstanceState == null) {
      if (arguments != null) {
        groupType = requireArguments()["group_type"] as? DashboardBrowseSection.Sections
        // The cast is unchecked, so a missing or wrongly typed "your_groups" entry throws inside
        // runCatching and is swallowed. In that case items keeps its previous value.
        runCatching {
          items = requireArguments()["your_groups"] as ArrayList<Any>
        }
      }
    }
    return fragmentView
  }

  override fun onResume() {
    super.onResume()
    // The list is cleared before it is filled, so repeated resumes don't append the same entries
    // again.
    items = arrayListOf()

    requireView().findViewById<ImageButton>(R.id.btn_back).singleClick {
      // The back button pops one destination off this fragment's navigation stack.
      Navigation.findNavController(view!!).navigateUp()
    }

    // Each branch both fills items and yields the title. Locations, groups and departments use the
    // company's own terminology, capitalized, while open roles and own groups use fixed titles.
    val title = when (groupType) {
      DashboardBrowseSection.Sections.Locations -> {
        items.addAll(GroupHelper().getAllVisibileLocations())
        CompanyHelper().locationsTerminology().capitalize()
      }
      DashboardBrowseSection.Sections.Groups -> {
        items.addAll(GroupHelper().getAllVisibileGroups())
        CompanyHelper().groupsTerminology().capitalize()
      }
      DashboardBrowseSection.Sections.Departments -> {
        items.addAll(GroupHelper().getAllVisibileDepartments())
        CompanyHelper().departmentsTerminology().capitalize()
      }
      DashboardBrowseSection.Sections.OpenRoles -> {
        // Open roles are placeholders with hiring = 1. They are ordered by most recent
        // hiring-status change first, then alphabetically by job title.
        val openRoles = PlaceholderHelper().getAll(null, "hiring = 1", null, "hiring_status_updated_at DESC, job_title ASC")
        items.addAll(openRoles)
        "Open Roles"
      }
      DashboardBrowseSection.Sections.MyGroups -> {
        val myGroups: ArrayList<Group> = GroupHelper().allMyGroups()
        items.addAll(myGroups)
        "Your Groups"
      }
      else -> { throw IllegalStateException("GroupType $groupType is not a valid type") }
    }
    requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = title

    // A fresh adapter is built on every resume, so the list always shows the items just loaded.
    val sectionedAdapter = SectionedRecyclerViewAdapter()


    //Add your Sections
    sectionedAdapter.addSection(GroupAndOpenRoleListSection(items))

    //Set up your RecyclerView with the SectionedRecyclerViewAdapter
    requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = sectionedAdapter
  }
}
