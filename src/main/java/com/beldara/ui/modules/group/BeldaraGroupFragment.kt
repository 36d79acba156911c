/*
 * Shows a list screen for either one group, loaded from a "group_id" argument, or an explicit set
 * of users from "users_ids". onCreateView only reads the arguments into the fields, and onResume
 * rebuilds a sectioned RecyclerView adapter from those fields each time the fragment resumes. The
 * group path stacks optional address, led-by, description and border sections above the member
 * list. In both user lists, a tap records analytics and opens the profile. A long press opens a
 * contact bottom sheet when the user has contact fields, and the profile otherwise.
 */
package com.beldara.ui.modules.group

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.Group
import com.beldara.sdk.api.models.User
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.contactModal.BeldaraContactFragment
import com.beldara.ui.modules.group.sections.GroupAddressSection
import com.beldara.ui.modules.group.sections.GroupBorderSection
import com.beldara.ui.modules.group.sections.GroupDescriptionSection
import com.beldara.ui.modules.group.sections.GroupLedBySection
import com.beldara.ui.modules.userList.UserListSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * Class to generate a list view
 */
class BeldaraGroupFragment: BeldaraNavFragment(R.color.beldaraGrayLightest){

    /**
     * Set in onCreateView from the "group_id" argument and read by onResume and getFragmentTag.
     */
    private var group: Group? = null
    /**
     * Only set when the "users_ids" argument is present; when non-null, onResume builds the plain
     * user list from it.
     */
    private var users: ArrayList<User>? = null
    /**
     * Only assigned together with users, so it is null whenever users is null.
     */
    private var screenTitle: String? = null

    override fun getFragmentTag(): String {

        // The tag is part of every analytics event name, for example "Mobile Location Screen User
        // Tapped". A null group or any other type falls through to "Group Screen".
        return if (group?.type == "department") {
            "Department Screen"
        } else if (group?.type == "location") {
            "Location Screen"
        } else {
            "Group Screen"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The bottom navigation is only toggled when the host is BeldaraMainActivity; other hosts
        // are left alone.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity?)!!.toggleBottomNavigation(true)
        }

        // No views are bound here; onResume looks them up through requireView after the view
        // exists.
        val root = inflater.inflate(R.layout.fragment_list_view, container, false)

        //Group Id
        arguments?.let{
            // Bundle.getInt returns 0 when the key is absent, and that 0 is still passed to the
            // group lookup.
            val groupId = it.getInt("group_id")
            group = GroupHelper().get(groupId.toLong())
        }

        //Users Ids
        arguments?.let{
            // The serializable is cast to a list of Long ids without checking its element type.
            val userIds = it.getSerializable("users_ids")
            if (userIds != null) {
                users = UserHelper().getAllUsersWithIDs(userIds as ArrayList<Long>)
                // The title is only read when ids are present, so a title without ids is ignored.
                screenTitle = arguments?.getString("screen_title")
            }
        }

        return root
    }

    /**
     * Setup the rest
     */
    override fun onResume() {
        super.onResume()

        // The back handler is bound again on every resume and navigates up the nav graph.
        requireView().findViewById<ImageButton>(R.id.btn_back).singleClick { Navigation.findNavController(requireView()).navigateUp() }

        // A local copy of the mutable property lets Kotlin smart-cast it to non-null inside the
        // block.
        val group = group

        //If we have a group we need a title / address section and a group description section, then we append the users
        if(group != null){

            //The main adapter for sections
            val adapter = SectionedRecyclerViewAdapter()

            //Title
            requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = group.name

            //Location address section / Department led by section
            if (group.type == "location") {
                // A location with a null or empty address gets no address section.
                if (!group.address.isNullOrEmpty()) {
                    adapter.addSection(GroupAddressSection(group))
                }
            } else if (group.type == "department" && group.leader != null) {
                // A department needs a non-null leader, a led-by graph for its id, and that
                // graph's parent graph. If any of these is missing, the section is skipped without
                // error. The section's callbacks only send analytics and do not navigate.
                GraphHelper().getLedByGraphFromDataID(group.id.toLong())?.let { graph ->
                    GraphHelper().get(graph.parent_id)?.let { parentGraph ->
                        adapter.addSection(
                            GroupLedBySection(
                                parentGraph, { context, _ ->
                                    AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Tapped")
                                }, { context, _ ->
                                    AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Long Pressed")
                                })
                        )
                    }
                }
            }

            //Description
            val description = group.description
            // A null or empty description adds no section.
            if(!description.isNullOrEmpty()){
                adapter.addSection(
                    GroupDescriptionSection(
                        description
                    )
                )
            }

            //Each group has a list of users, get the user and process them
            val groupUsers = if (group.user_ids != null) UserHelper().getAllUsersInGroup(group) ?: ArrayList() else ArrayList()

            //Border line
            if(adapter.itemCount > 0){
                // itemCount covers all sections added so far. A location with no address and no
                // description therefore gets no border above the member list.
                adapter.addSection(GroupBorderSection())
            }

            //Section user list
            adapter.addSection(
                UserListSection(groupUsers, "${groupUsers!!.size} ${PrefsUtils.getSelectedCompanyEmployeeName(
                    groupUsers.size
                )}",
                    { context, id ->
                        AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Tapped")
                        // The id arrives as a String and is converted to a Long inside
                        // openUserProfile.
                        openUserProfile(id)
                    },
                    { context, id ->
                        AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Long Pressed")
                        // A long press may open the contact sheet instead of navigating.
                        openContactModalOrProfileFragment(id)
                    }
                )
            )

            //Set the adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        }

        // This check is independent of the group branch. If both arguments were given, this
        // adapter and screenTitle are set last and replace the group's.
        val selectedUser = this.users

        // The header counts the users, so three users give "3 " followed by the company's employee
        // name for a count of 3.
        if (selectedUser != null) {
            //The main adapter for sections
            val adapter = SectionedRecyclerViewAdapter()

            //Title
            requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = screenTitle

            //Section user list
            adapter.addSection(
                UserListSection(selectedUser, "${selectedUser.size} ${PrefsUtils.getSelectedCompanyEmployeeName(
                    selectedUser.size
                )}",
                    { context, id ->
                        AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Tapped")
                        // The tap behaviour here matches the group member list.
                        openUserProfile(id)
                    },
                    { context, id ->
                        AnalyticsHelper.sendTrack(context, "Mobile ${getFragmentTag()} User Long Pressed")
                        // The long-press behaviour here matches the group member list.
                        openContactModalOrProfileFragment(id)
                    }
                )
            )

            //Set the adapter
            requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
            // A new adapter is created on every resume, so the list reflects the fields as they
            // are at that moment.
            requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        }
    }

    //Basic navigation to the user profile
    private fun openUserProfile(userID: String) {

        //Basic Navigation
        view?.let {
            // Navigation only happens while the fragment has a view; otherwise the call does
            // nothing.
            val bundle = Bundle()
            // The profile destination receives the id as a Long under "user_id".
            bundle.putLong("user_id", userID.toLong())
            Navigation.findNavController(it).navigate(R.id.action_to_beldaraProfileFragment, bundle)
        }
    }

    private fun openContactModalOrProfileFragment(userID: String) {
        // The contact fields decide which branch runs: any field shows the bottom sheet.
        val contactFields = FieldDefinitionHelper().getAllContactFields(userID)
        //We have contacts
        if (contactFields.size > 0) {
            // The view's context is cast to AppCompatActivity to reach the activity's fragment
            // manager rather than this fragment's child manager.
            val supportFragmentManager: FragmentManager = (view?.context as AppCompatActivity).supportFragmentManager
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // Any sheet already shown under the "contact_modal" tag is removed in the same
            // transaction, so repeated long presses leave only one sheet.
            val previousBottomSheet: Fragment? = supportFragmentManager.findFragmentByTag("contact_modal")

            if (previousBottomSheet != null)
            {
                transaction.remove(previousBottomSheet)
            }

            // Adding the transaction to the back stack lets back undo it as a unit.
            transaction.addToBackStack(null)

            val contactBottomSheet = BeldaraContactFragment()
            // The "contact_modal" tag passed here is what the lookup above finds on the next long
            // press.
            contactBottomSheet.newInstance(userID.toLong()).show(transaction, "contact_modal")
        }
        //We dont, so let's show a profile
        else {
            // A user with no contact fields falls back to the same profile navigation as a tap.
            openUserProfile(userID)
        }
    }

}
