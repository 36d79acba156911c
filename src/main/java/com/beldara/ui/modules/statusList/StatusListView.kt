/*
 * Shows the statuses for one calendar day as a sticky-header sectioned list, with an add footer
 * and a back button. The day comes from the "selected_date" argument in onCreateView, and each
 * onResume hands it to the presenter built by StatusListRouter. The presenter answers through
 * updateUI with complete sections, or through recyclerViewLoadNewSections with a range of inserted
 * rows. isDataLoading is set by the scroll listener and cleared by recyclerViewDataSynced, which
 * recyclerViewLoadNewSections also calls.
 */
package com.beldara.ui.modules.statusList

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.joanzapata.iconify.widget.IconTextView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.pawegio.kandroid.runOnUiThread
import com.beldara.R
import com.beldara.adapters.StickyHeaderSectionedRecyclerViewAdapter
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.utils.extensions.singleClick
import com.prolificinteractive.materialcalendarview.CalendarDay

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

class StatusListView : BeldaraNavFragment(R.color.beldaraGrayLightest), StatusListInterfaces.PresenterToView {
    /**
     * Set on every creation when arguments exist, and read in onResume, so it must be
     * assigned before the first onResume or the lateinit access throws.
     */
    lateinit var selectedDate: CalendarDay
    /**
     * Built with this fragment at construction, so the presenter belongs to the fragment instance
     * rather than its view and exists before any lifecycle callback.
     */
    private var presenter: StatusListInterfaces.ViewToPresenter = StatusListRouter().createModule(this)
    /**
     * True from a qualifying scroll until recyclerViewDataSynced clears it.
     */
    private var isDataLoading = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_sticky_list_view, container, false)

        if (arguments != null) {
            // The cast assumes the argument was stored as a CalendarDay; a missing key gives null,
            // and the non-null cast then throws.
            selectedDate = requireArguments().getParcelable<Parcelable>("selected_date") as CalendarDay
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val addStatusFooter: ConstraintLayout = requireView().findViewById(R.id.addStatusFooter)
        addStatusFooter.visibility = View.VISIBLE
        val btnAdd = requireView().findViewById<Button>(R.id.btnAddStatus)
        // The click hands the fragment's root view to the presenter.
        btnAdd.singleClick { presenter.presentCreateStatusFragment(view) }

        val list = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The test holds whenever dy is under half the list height. For example, with a
                // height of 1000 and dy 100, 900 > 500 passes, but dy 600 gives 400 and fails.
                if (recyclerView.height - dy > recyclerView.height.times(0.5)) {
                    if (!isDataLoading) {
                        isDataLoading = true
                    }
                }
            }
        })

        val tvTitle = requireView().findViewById<AutoResizeTextView>(R.id.tvTitle)
        tvTitle.text = "Calendar"

        val btnBack = requireView().findViewById<ImageButton>(R.id.btn_back)
        btnBack.singleClick { Navigation.findNavController(view).navigateUp() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen asks the presenter again for
        // the same day.
        presenter.updateViewFromDate(selectedDate)
    }

    override fun updateUI(sections: ArrayList<Section>, lastIndex: Int) {
        // Presenter callbacks can arrive when the fragment is not visible, and the requireView
        // calls below need a live view, so the update is dropped instead.
        if (!isVisible) return

        val emptyView = requireView().findViewById<ConstraintLayout>(R.id.emptyView)
        emptyView.visibility = View.GONE

        // A new adapter and layout manager are built on each call, so every update replaces the
        // whole list rather than merging into it.
        val adapter = StickyHeaderSectionedRecyclerViewAdapter()
        val stickyLayoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        stickyLayoutManager.layoutManager = StickyLayoutManager(requireContext(), adapter)

        val sectionsList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        sectionsList.adapter = adapter

        sections.forEach { adapter.addSection(it) }

        // The count covers the rows of all the added sections, so the empty state shows only when
        // the sections together contribute none.
        if (adapter.itemCount == 0) {
            emptyView.visibility = View.VISIBLE

            val icon = requireView().findViewById<IconTextView>(R.id.tvIcon)
            icon.text = resources.getString(R.string.icon_calendar)

            val text = requireView().findViewById<TextView>(R.id.tvReason)
            text.text = resources.getString(R.string.no_statuses_found)
        }

        // Posted through runOnUiThread so the refresh runs on the main thread.
        runOnUiThread { adapter.notifyDataSetChanged() }
    }

    override fun recyclerViewDataSynced() {
        isDataLoading = false
    }

    override fun recyclerViewLoadNewSections(range: IntRange) {
        // Clears the loading flag before notifying, so the next qualifying scroll can set it
        // again.
        recyclerViewDataSynced()
        val sectionsList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The range covers the inserted positions, so 3..7 reports five items inserted from 3.
        sectionsList.adapter?.notifyItemRangeInserted(range.first, range.last - range.first + 1)
    }

    override fun getFragmentTag(): String {
        // Returned as this screen's identifying tag.
        return "Out of Office List Screen"
    }
}
