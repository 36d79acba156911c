/*
 * Shows a sticky-header list of people for one calendar date and one list category, with the data
 * supplied by a presenter. onCreateView reads the date and category from the fragment arguments
 * and builds the presenter. onResume sets the title and back button, then asks the presenter for
 * the selected date. The presenter answers through updateUI with whole sections, or through
 * recyclerViewLoadNewSections with an inserted range.
 */
package com.beldara.ui.modules.calendarUserList

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.joanzapata.iconify.widget.IconTextView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.pawegio.kandroid.runOnUiThread
import com.beldara.R
import com.beldara.adapters.StickyHeaderSectionedRecyclerViewAdapter
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.calendar.CalendarPresenter.CalendarViewSections
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.extensions.singleClick
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import kotlin.ranges.IntRange

class CalendarUserListView : BeldaraNavFragment(R.color.beldaraGrayLightest), CalendarUserListInterfaces.PresenterToView {

    /**
     * Cleared whenever the presenter reports a finished sync or a newly loaded range.
     */
    private var isDataLoading: Boolean = false
    lateinit var selectedDate: CalendarDay
    private lateinit var listType: CalendarViewSections
    lateinit var presenter: CalendarUserListPresenter
    /**
     * Reads the lateinit listType, so it throws if called before onCreateView has read the
     * arguments.
     */
    override fun getFragmentTag(): String
        = "${listType.title()} List Screen"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? BeldaraMainActivity)?.toggleBottomNavigation(true)

        // inflate layout
        val view = inflater.inflate(R.layout.fragment_sticky_list_view, container, false)

        // Set fragment arguments and presenter
        if (savedInstanceState == null || !this::presenter.isInitialized) {
            // The arguments must hold both keys with these types; a missing or mismatched value
            // makes the cast throw.
            arguments?.let { args ->
                this.selectedDate = args.getParcelable<Parcelable>("selected_date") as CalendarDay
                this.listType = args.getSerializable("list_type") as CalendarViewSections
                this.presenter = CalendarUserListPresenter(this, listType)
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Setup views
        this.requireView().findViewById<AutoResizeTextView>(R.id.tvTitle).text = this.listType.title()
        // Rebinding on every resume replaces the earlier click handler rather than adding a second
        // one.
        this.requireView().findViewById<ImageButton>(R.id.btn_back).singleClick {
            Navigation.findNavController(requireView()).navigateUp()
        }

        // Kick off view request for the selected date
        presenter.updateViewFromDate(selectedDate)
    }

    override fun updateUI(sections: ArrayList<Section>) {
        // Drops results that arrive while the fragment is not visible, so the requireView calls
        // below are not reached then.
        if (!isVisible) return

        // reuse or set up sticky header adapter / layout manager
        this.requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
        // This fresh adapter is used only when the RecyclerView has none yet. In that case it also
        // serves as the StickyHeaderHandler for the layout manager, so headers and rows come from
        // one source. On later calls the existing adapter is emptied, so new sections replace the
        // old ones instead of being appended.
        var sectionedAdapter = StickyHeaderSectionedRecyclerViewAdapter()
        (this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as StickyHeaderSectionedRecyclerViewAdapter?)?.let {
            sectionedAdapter = it
            sectionedAdapter.removeAllSections()
        } ?: run {
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                this.layoutManager = StickyLayoutManager(this@CalendarUserListView.requireContext(), sectionedAdapter as StickyHeaderHandler)
                this.adapter = sectionedAdapter
            }
        }

        if (sections.size > 0) {
            for (section in sections) {
                sectionedAdapter.addSection(section)
            }
        } else {
            this.requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.VISIBLE
            // Only these three list types set an empty-state icon and message; any other type
            // keeps whatever text the layout already shows.
            when(this.listType) {
                CalendarViewSections.NewHires -> {
                    this.requireView().findViewById<IconTextView>(R.id.tvIcon).text = this.resources.getString(R.string.star)
                    this.requireView().findViewById<TextView>(R.id.tvReason).text = this.resources.getString(R.string.no_new_hires_found)
                }
                CalendarViewSections.Birthdays -> {
                    this.requireView().findViewById<IconTextView>(R.id.tvIcon).text = this.resources.getString(R.string.icon_birthday)
                    this.requireView().findViewById<TextView>(R.id.tvReason).text = this.resources.getString(R.string.no_birthdays_found)
                }
                CalendarViewSections.Anniversaries -> {
                    this.requireView().findViewById<IconTextView>(R.id.tvIcon).text = this.resources.getString(R.string.icon_trophy)
                    this.requireView().findViewById<TextView>(R.id.tvReason).text = this.resources.getString(R.string.no_anniversaries_found)
                }
                else -> {}
            }
        }

        // Called in both branches, because clearing or adding sections does not itself notify the
        // RecyclerView.
        runOnUiThread { sectionedAdapter.notifyDataSetChanged() }
    }

    override fun recyclerViewDataSynced() {
        this.isDataLoading = false
    }

    override fun recyclerViewLoadNewSections(range: IntRange) {
        recyclerViewDataSynced()
        // The range is inclusive, so the count is last minus first plus one; for example, 5..9
        // gives start 5 and count 5.
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemRangeInserted(range.first, range.last - range.first + 1)
    }

    override fun pushFragment(fragment: BeldaraNavFragment) {
        TODO("not implemented")
    }

    override fun presentFragment(fragment: Fragment) {
        TODO("not implemented")
    }

    override fun presentModalFragment(fragment: Fragment) {
        TODO("not implemented")
    }
}
