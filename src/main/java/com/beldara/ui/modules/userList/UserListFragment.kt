/*
 * Shows a list of users whose IDs and screen title arrive in the fragment arguments. onCreateView
 * hides the bottom navigation and loads the users. Each onResume then wraps them in one
 * UserListSection, puts it in a new sectioned adapter and attaches that adapter to the recycler
 * view. Tapping a row logs an event and opens that user's profile. Long-pressing logs an event and
 * opens a contact dialog when the user has contact fields, or the profile otherwise.
 */
package com.beldara.ui.modules.userList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.contactModal.BeldaraContactFragment
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class UserListFragment : BeldaraNavFragment(R.color.beldaraGrayLightest) {

    /**
     * Filled in onCreateView from the "users_ids" argument. It stays null when the fragment has no
     * arguments, and onResume then attaches no adapter.
     */
    private var userList: ArrayList<User>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_list_view, container, false)

        // Only a BeldaraMainActivity host has its bottom navigation hidden; other hosts are left
        // unchanged.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(false)
        }

        // Users are loaded from the arguments on every view creation, including after state is
        // restored, so onResume always has a list to build.
        run {
            val args = this.arguments
            if (args != null) {
                rootView.findViewById<AutoResizeTextView>(R.id.tvTitle).text = args.getString("title")


                // The arguments are expected to hold an ArrayList<Long> under "users_ids" next to
                // the "title" string.
                val usersIDsList = args.getSerializable("users_ids") as ArrayList<Long>

                UserHelper().run {
                    userList = getAllUsersWithIDs(usersIDsList)
                }
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The back listener is bound again on each resume, on the button found in the current
        // view.
        val btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        btnBack.singleClick {
            Navigation.findNavController(requireView()).navigateUp()
        }

        val userListSafe = userList
        if (userListSafe != null) {

            // The header reads as the count followed by the name PrefsUtils returns for that
            // count. For example, 3 users give "3 " plus the name returned for 3.
            val employeeName = PrefsUtils.getSelectedCompanyEmployeeName(userListSafe.size)
            val title = "${userListSafe.size} $employeeName"
            val directoryListSection = UserListSection(
                userListSafe,
                title,
                { context, userID ->
                    AnalyticsHelper.sendTrack(context, "Mobile User List Screen Item Tapped")
                    openUserProfile(userID)
                },
                { context, userID ->
                    AnalyticsHelper.sendTrack(context, "Mobile User List Screen Item Long Pressed")
                    openContactModalOrProfileFragment(userID)
                })

            // A new adapter is built on every resume and replaces the previous one, so the rows
            // follow the current userList.
            val sectionAdapter = SectionedRecyclerViewAdapter()
            sectionAdapter.addSection(directoryListSection)
            requireView().findViewById<RecyclerView>(R.id.recyclerview).run {
                layoutManager = LinearLayoutManager(this@UserListFragment.context)
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerview).run {
                adapter = sectionAdapter
            }
        }
    }

    private fun openUserProfile(userID: String) {
        // Navigation only happens while the fragment still has a view; a tap arriving after the
        // view is gone does nothing.
        view?.let {
            val bundle = Bundle()
            // Section callbacks pass IDs as strings, so they are turned back into Long here. A
            // non-numeric ID throws NumberFormatException.
            bundle.putLong("user_id", userID.toLong())
            Navigation.findNavController(it).navigate(R.id.action_to_beldaraProfileFragment, bundle)
        }
    }

    private fun openContactModalOrProfileFragment(userID: String) {
        val contactFields = FieldDefinitionHelper().getAllContactFields(userID)
        // A user with no contact fields goes straight to the profile instead of an empty dialog.
        if (contactFields.size > 0) {
            val context = this.view?.context as AppCompatActivity
            val fragmentManager = context.supportFragmentManager
            fragmentManager.run {
                val ft = beginTransaction()
                // Removing a dialog already shown under the same tag, in the same transaction,
                // keeps at most one contact dialog open. addToBackStack lets Back dismiss it by
                // popping the transaction.
                val prev = findFragmentByTag("contact_modal")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                val dialogFragment = BeldaraContactFragment()
                // show(ft, tag) commits the transaction, including the removal above.
                dialogFragment.newInstance(userID.toLong()).show(ft, "contact_modal")
            }
        } else {
            openUserProfile(userID)
        }
    }

    /**
     * Fixed name this screen reports through the BeldaraNavFragment contract.
     */
    override fun getFragmentTag(): String {
        return "User List Screen"
    }

}
