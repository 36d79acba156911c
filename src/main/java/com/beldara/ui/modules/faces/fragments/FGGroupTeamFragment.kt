/*
 * Lists the groups of one kind (team, location or department, taken from the round type in the
 * arguments) and hands the tapped group to the host activity. onAttach takes the callback from the
 * activity, and onCreateView sets the action bar title for the round type. onStart then loads the
 * matching groups and binds them to the list. The host must be an FGSetupActivity that implements
 * OnGroupSelected, or attaching or creating the view fails with a cast error.
 */
package com.beldara.ui.modules.faces.fragments

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraFragment
import com.beldara.layouts.SimpleDividerItemDecoration
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.Group
import com.beldara.ui.modules.faces.activities.FGSetupActivity
import com.beldara.ui.modules.faces.adapters.FGTeamLocationAdapter
import com.beldara.utils.Constants

class FGGroupTeamFragment() : BeldaraFragment() {
    /**
     * Set by the secondary constructor, then replaced in onAttach by the activity, which must
     * implement the interface. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCallback: OnGroupSelected

    // Kept in the arguments, so a fragment the system rebuilds (rotation, process restore) keeps it.
    val mRoundType: Constants.RoundType
        get() = requireArguments().getSerializable("GAME_ROUND_TYPE") as Constants.RoundType

    /**
     * The round type goes into the arguments because the system rebuilds the fragment through the
     * no-argument constructor, and mRoundType reads only from the arguments.
     */
    constructor(mRoundType: Constants.RoundType, mCallback: OnGroupSelected) : this() {
        arguments = Bundle().apply { putSerializable("GAME_ROUND_TYPE", mRoundType) }
        this.mCallback = mCallback
    }

    interface OnGroupSelected {
        fun onGroupSelected(group: Group)
    }

    override fun description(): String {
        return "Who's Who " + Constants.roundTypeToString(mRoundType) + " Selection Screen"
    }

    override fun onAttach(context: Context) {

        super.onAttach(context)

        try {
            // A host that does not implement OnGroupSelected fails here, at attach time, with a
            // clearer message than a later call would give.
            mCallback = activity as OnGroupSelected
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnGroupSelected")
        }

    }


    var oldTitle: Spannable? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        //set title
        when (mRoundType) {
            Constants.RoundType.Team -> {
                (activity as FGSetupActivity).setActionBarTitle(PrefsUtils.getSelectedCompanyTeamNamePlural() + " ")
            }
            Constants.RoundType.Location -> {
                (activity as FGSetupActivity).setActionBarTitle(PrefsUtils.getSelectedCompanyLocationNamePlural() + " ")
            }
            Constants.RoundType.Department -> {
                (activity as FGSetupActivity).setActionBarTitle(PrefsUtils.getSelectedCompanyDepartmentNamePlural() + " ")
            }
            else -> {
                Throwable("Unknown round type: $mRoundType")
            }
        }

        return inflater.inflate(R.layout.fragment_faces_game_setup_rounds, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The layout manager is replaced on every onStart, so returning to the screen rebuilds the
        // list.
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(activity)


        activity?.let {
            val dividerItemDecoration = SimpleDividerItemDecoration(it)
            val listView = requireView().findViewById<RecyclerView>(R.id.listView)
            // onStart can run many times on the same view, so the divider is added only when none
            // is present, which keeps dividers from stacking.
            if (listView.itemDecorationCount == 0) listView.addItemDecoration(dividerItemDecoration)
        }

        // These values fill the query's three placeholders in order: group type, visible_to_group
        // = 1 and membership_count > 0, so groups with no members are left out. Only Location and
        // Team are tested here; Department and any other type fall through to "department".
        val params = if (mRoundType == Constants.RoundType.Location) {
            arrayOf("location", "1", "0")
        } else {
            if (mRoundType == Constants.RoundType.Team) {
                arrayOf("group", "1", "0")
            } else {
                arrayOf("department", "1", "0")
            }
        }

        // Results are sorted by name with case ignored, so "alpha" and "Beta" sort together as
        // expected.
        val data = BeldaraApplication.get().groupHelper.getAll(arrayOf("_id", "membership_count", "name", "user_ids"), "type=? AND visible_to_group=? AND membership_count>?", params, "name COLLATE NOCASE")

        val adapter = FGTeamLocationAdapter(data)
        // The adapter passes the clicked Group as the second lambda argument, and it goes straight
        // to the callback.
        adapter.onItemClickListener = { _, v -> mCallback.onGroupSelected(v) }

        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter

    }


}
