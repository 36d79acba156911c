/*
 * Shows an org chart as a vertical list backed by OrgChartListAdapter, with a floating search bar
 * above it. While the fragment is listening, GraphHelper pushes graph and user updates into the
 * adapter. The adapter's id-change, swiping and swiped callbacks come back here, where the
 * fragment scrolls to the selected row and moves or hides row views. Search text is debounced by a
 * 250 ms CountDownTimer, and picking a result goes through setFocusedId. graphID is the shared
 * selection: it is kept in step with adapter.id and persisted through StateSaver in both the saved
 * state and the arguments bundle.
 */
package com.beldara.ui.modules.orgchart.fragments

import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.arlib.floatingsearchview.FloatingSearchView
import com.evernote.android.state.StateSaver
import com.pawegio.kandroid.find
import com.pawegio.kandroid.runDelayed
import com.pawegio.kandroid.runOnUiThread
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.databinding.FragmentOrgchartBinding
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.orgchart.adapters.OrgChartListAdapter
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.AssistantViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ChildViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.OrgChartViewHolder
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.SelectedViewHolder
import com.beldara.ui.modules.orgchart.search.SearchAdapterGraph
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.UIUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Follows the company org chart graph by graph and searches it. The selected graph id survives in
 * the saved state through the generated state saver.
 */
class BeldaraOrgChartFragment : BeldaraNavFragment(R.color.beldaraGrayDark), GraphHelper.GraphHelperListener,
                                  FloatingSearchView.OnFocusChangeListener,
        FloatingSearchView.OnQueryChangeListener {
    /**
     * getFragmentTag returns this TAG for the fragment.
     */
    companion object {
        @JvmStatic
        val TAG = "Org Chart Screen"
    }

    /**
     * Gives the status bar the same dark gray as the fragment background; window!! throws if the
     * fragment has no activity when this runs.
     */
    override fun setStatusBarStyle() {
        val window = getActivity()?.window
        window?.addFlags(0)
        window!!.apply {
            // Clears the light-status-bar flag, so the icons stay light on the dark bar however often this runs.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            setStatusBarColor(resources.getColor(R.color.beldaraGrayDark, null))
        }
    }

    /**
     * GraphHelper callbacks go straight to the adapter. The listener is added in onCreateView and
     * onResume, and removed in onPause.
     */
    override fun graphUpdated(graphs: List<Graph>) = adapter.updateGraphs(graphs)
    override fun dataUpdated(items: List<BaseUser>) = adapter.updateData(items)

    private lateinit var binding: FragmentOrgchartBinding
    override fun getFragmentTag(): String = TAG

    /**
     * Holds the adapter from the last search that found results; onFocus reattaches it, so earlier
     * results come back when the bar regains focus.
     */
    private var mSearchAdapterGraph: SearchAdapterGraph? = null
    /**
     * Made once in onCreateView and reused whenever onFocus sets up the results list.
     */
    private var mSearchLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Debounce timer for searchOrgChart: each keystroke cancels the pending one, so only a query
     * left unchanged for 250 ms is searched.
     */
    private var searchTimer: CountDownTimer? = null

    /**
     * Removes and then re-adds the listener, so the same pair of calls runs whether or not
     * onCreateView already registered it this time.
     */
    override fun onResume() {
        super.onResume()
        (getActivity() as? BeldaraMainActivity)?.toggleBottomNavigation(true)
        GraphHelper.removeListener(this)
        GraphHelper.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        GraphHelper.removeListener(this)
        // Also writes graphID into the arguments bundle; arguments!! relies on onCreateView having
        // set arguments on a fresh start.
        StateSaver.saveInstanceState(this, arguments!!)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        StateSaver.restoreInstanceState(this, savedInstanceState)
        // Only a real saved bundle overrides the adapter's id; on a fresh start onCreateView has
        // already given it graphID.
        if (savedInstanceState != null) adapter.id = graphID
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending search's onFinish calls requireView, which throws once the view is gone, so
        // it is stopped here.
        searchTimer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scroll Timer from setFocusedId is cancelled only here, not when the view is
        // destroyed.
        timer.cancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val ctx = inflater.context
        binding = FragmentOrgchartBinding.inflate(inflater, container, false)
        // A new adapter is made on every view creation. It starts from graphID only on a fresh
        // start; otherwise onViewStateRestored sets its id from the bundle.
        adapter = OrgChartListAdapter(this)
        if (savedInstanceState == null) {
            // Gives onPause a bundle to write graphID into.
            arguments = Bundle()
            adapter.id = graphID
        }
        // Keeps this instance, with graphID and both timers, across configuration changes.
        retainInstance = true
        mSearchLayoutManager = LinearLayoutManager(ctx)
        // The heading shows the name of the company whose id is stored in preferences.
        val company = BeldaraApplication.get().getCompanyHelper().get(PrefsUtils.getSelectedCompanyID())
        binding.orgName = company.name
        GraphHelper.addListener(this)
        // Stays hidden until the id-change listener finds the adapter empty.
        binding.activityStatusBlankSlate.visibility = View.GONE

        recyclerView = binding.root.findViewById(R.id.recycler_view)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = object : LinearLayoutManager(ctx) {
            // Vertical scrolling follows the adapter's isScrollEnabled flag, and horizontal
            // scrolling is always off, so sideways movement only comes from the translations set
            // in the swiping listener.
            override fun canScrollVertically() = adapter.isScrollEnabled && super.canScrollVertically()
            override fun canScrollHorizontally() = false
        }
        // Pushes the first row down from the top and pads the last row so it can scroll up the screen
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val isTop = parent.getChildAdapterPosition(view) == 0
                // With no adapter the count falls back to 0, so position 0 counts as both top and
                // bottom.
                val isBottom = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount?.minus(1) ?: 0)
                val topOffset = if (isTop) UIUtils.convertDpToPx(view.context, 33f) else 0
                // Example: in a 1000 px list at density 3, 248 dp is 744 px, so the last row gets
                // 256 px below it; a list shorter than 248 dp yields a negative offset, which the
                // checks below then skip for non-child rows.
                val bottomOffset = if (isBottom) recyclerView!!.height - UIUtils.convertDpToPx(view.context, 248f) else 0
                if (topOffset > 0) {
                    outRect.set(outRect.left, outRect.top + topOffset, outRect.right, outRect.bottom)
                }
                // Child rows get their whole rect replaced, which drops any top offset and pulls
                // each row 1.5 dp up into the one above, while keeping the bottom offset.
                when (parent.getChildViewHolder(view)) {
                    is ChildViewHolder -> outRect.set(0, UIUtils.convertDpToPx(view.context, -1.5f), 0, bottomOffset)
                    else -> {
                        if (bottomOffset > 0) {
                            outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + bottomOffset)
                        }
                    }
                }
            }
        })
        // Copies the adapter's id back into graphID so saved state follows the selection, then
        // shows the blank slate for an empty list and scrolls to the selected row if there is one.
        adapter.setOnIdChangedListener {
            graphID = adapter.id
            binding.activityStatusBlankSlate.visibility = if(adapter.itemCount == 0) View.VISIBLE else View.GONE
            if (adapter.positionOfSelected() != -1) {
                val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
                val scroller = object : LinearSmoothScroller(recyclerView!!.context) {
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                        // Milliseconds per pixel: at 480 dpi this is 0.3125, so a 1000 px scroll
                        // takes about 313 ms.
                        return 150f / displayMetrics!!.densityDpi
                    }

                    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                        // Adding 135 dp to the snap-to-start distance makes the selected row
                        // settle 135 dp below the top edge instead of flush with it.
                        return super.calculateDyToMakeVisible(view, snapPreference) + UIUtils.convertDpToPx(recyclerView!!.context, 135f)
                    }

                    override fun getVerticalSnapPreference(): Int {
                        return LinearSmoothScroller.SNAP_TO_START
                    }
                }
                scroller.targetPosition = adapter.positionOfSelected()
                layoutManager?.startSmoothScroll(scroller)
            }
        }
        // Moves the cards and connector lines of the visible rows along with the swipe
        adapter.setOnSwipingListener { firstItem, lastItem, offset ->
            for (i in firstItem..lastItem) {
                // Positions without a bound holder, which are off screen, are skipped; each bound
                // holder is cast to OrgChartViewHolder.
                if (recyclerView!!.findViewHolderForAdapterPosition(i) != null) {
                    (recyclerView!!.findViewHolderForAdapterPosition(i) as OrgChartViewHolder).apply {
                        this.frontCardHolder?.cardView?.translationX = offset
                        this.lineBottomView?.translationX = offset
                        this.lineTopView?.translationX = offset
                        this.connector?.translationX = offset
                    }
                }
            }
        }
        // When a swipe completes, this hides the selected row's card and bottom line and the child
        // and assistant rows in the range; other row types stay visible.
        adapter.onSwippedListener { slectedPosition, firstItem, lastItem ->
            if (recyclerView!!.findViewHolderForAdapterPosition(slectedPosition) != null) {
                (recyclerView!!.findViewHolderForAdapterPosition(slectedPosition) as SelectedViewHolder).apply {
                    this.frontCardHolder?.cardView?.visibility = View.INVISIBLE
                    this.lineBottomView?.visibility = View.INVISIBLE
                }
            }
            for (i in firstItem..lastItem) {
                if (recyclerView!!.findViewHolderForAdapterPosition(i) != null) {
                    when (recyclerView!!.findViewHolderForAdapterPosition(i)) {
                        is ChildViewHolder -> recyclerView!!.findViewHolderForAdapterPosition(i)?.itemView?.visibility = View.INVISIBLE
                        is AssistantViewHolder -> recyclerView!!.findViewHolderForAdapterPosition(i)?.itemView?.visibility = View.INVISIBLE
                    }
                }
            }
        }
        val appBar = binding.root.find<View>(R.id.appbar)
        // Sets the app bar's top margin to the top system inset so it sits below the status bar,
        // and returns the insets unchanged.
        appBar.setOnApplyWindowInsetsListener { v, insets ->
            val appBarLayout = appBar.layoutParams as ViewGroup.MarginLayoutParams
            appBarLayout.topMargin = insets.systemWindowInsetTop
            appBar.layoutParams = appBarLayout
            insets
        }
        return binding.root
    }

    /**
     * Set in onCreateView before the GraphHelper listener is added there, so the update callbacks
     * find it initialised.
     */
    private lateinit var adapter: OrgChartListAdapter
    /**
     * Public and mutable because the state saver reads and writes it directly.
     */
    var graphID = 0L
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced on every setFocusedId call, because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private var timer = Timer()
    /**
     * Selects a graph from search: it clears search focus, sets the adapter's id, and scrolls to
     * the selected row 250 ms later.
     */
    fun setFocusedId(id: Long) {
        graphID = id
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).clearSearchFocus()
        val adapter = recyclerView?.adapter as OrgChartListAdapter
        adapter.id = graphID
        // Cancelling drops any scroll still pending from an earlier call before a new Timer is
        // made.
        timer.cancel()
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the scroll is posted back to the UI
                // thread.
                runOnUiThread {
                    recyclerView?.smoothScrollToPosition(adapter.positionOfSelected())
                }
            }
        }, 250)
    }

    /**
     * requireView needs the view, which exists by the time onActivityCreated runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupSearch()
    }

    private fun setupSearch() {
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setOnQueryChangeListener(this)
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setOnFocusChangeListener(this)
        requireView().findViewById<FrameLayout>(R.id.appbar).setBackgroundColor(resources.getColor(R.color.beldaraGrayDark, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setBackgroundColor(
                resources.getColor(R.color.beldaraGrayDarker, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setLeftActionIconColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setClearBtnColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setHintTextColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setViewTextColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<TextView>(R.id.orgchart_no_results).visibility = View.GONE

    }

    override fun onSearchTextChanged(oldQuery: String?, newQuery: String?) {
        // newQuery!! throws if the search view ever passes a null query.
        searchOrgChart(newQuery!!)
    }

    /**
     * Switches the bar to light colours, shows the search panel with the hint text and the results
     * list hidden, and then attaches the last results adapter.
     */
    override fun onFocus() {
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setSearchQueryElevation(0F)
        requireView().findViewById<RecyclerView>(R.id.search_results).adapter = SearchAdapterGraph(requireContext(), ArrayList(), "")
        requireView().findViewById<RelativeLayout>(R.id.orgchart_no_results_container).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.search_results).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.orgchart_no_results).text =
                Html.fromHtml(getString(R.string.no_orgchart_search_hint))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setBackgroundColor(
                resources.getColor(R.color.white, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setLeftActionIconColor(
                resources.getColor(R.color.beldaraGrayDarker, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setHintTextColor(
                resources.getColor(R.color.beldaraGrayDark, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setViewTextColor(
                resources.getColor(R.color.beldaraGrayDarker, null))
        requireView().findViewById<RelativeLayout>(R.id.search_container).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.orgchart_no_results).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.search_results).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.search_results).layoutManager = mSearchLayoutManager
        requireView().findViewById<RecyclerView>(R.id.search_results).adapter = mSearchAdapterGraph
    }

    override fun onFocusCleared() {
        // Shows the bottom navigation again after 250 ms, posted to the UI thread.
        runDelayed(250) {
            runOnUiThread {
                (getActivity() as? BeldaraMainActivity)?.toggleBottomNavigation(true)
            }
        }
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).clearQuery()
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setSearchQueryElevation(2F)
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setBackgroundColor(
                resources.getColor(R.color.beldaraGrayDarker, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setLeftActionIconColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setClearBtnColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setHintTextColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).setViewTextColor(
                resources.getColor(R.color.beldaraGray, null))
        requireView().findViewById<RelativeLayout>(R.id.search_container).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.orgchart_no_results).visibility = View.GONE
    }

    /**
     * visible controls the no-results panel, not the list. VISIBLE means no results and hides the
     * list; GONE means results and shows it. Any other value only shows the container.
     */
    fun updateSearchVisibility(visible: Int, query: String) {
        runOnUiThread {
            requireView().findViewById<RelativeLayout>(R.id.search_container).visibility = View.VISIBLE
            when (visible) {
                View.VISIBLE // no results
                -> {
                    requireView().findViewById<RelativeLayout>(R.id.orgchart_no_results_container).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.search_results).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.orgchart_no_results).text =
                            Html.fromHtml(getString(R.string.no_orgchart_results, query))
                }
                View.GONE // results
                -> {
                    requireView().findViewById<RelativeLayout>(R.id.orgchart_no_results_container)?.visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.search_results).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Does nothing once the activity is finishing, since the callbacks below use requireActivity
     * and requireView.
     */
    private fun searchOrgChart(query: String) {
        if (requireActivity().isFinishing) return
        this.searchTimer?.cancel()
        // Runs for 250 ms with 1 ms ticks; onTick is empty, so only onFinish matters.
        this.searchTimer = object : CountDownTimer(250, 1) {

            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                if (requireActivity().isFinishing) return

                // Queries under three characters, such as "ab", show the hint instead of being
                // searched.
                if (query.isEmpty() || query.length < 3) {
                    runOnUiThread {
                        requireView().findViewById<RelativeLayout>(R.id.orgchart_no_results_container).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.orgchart_no_results).text =
                                Html.fromHtml(getString(R.string.no_orgchart_search_hint))
                        requireView().findViewById<RecyclerView>(R.id.search_results).visibility = View.GONE

                    }
                    return
                }
                // The search runs inside onFinish; a null or empty list shows the no-results panel
                // with the query in its text.
                val list = GraphHelper().search(query)
                runOnUiThread {
                    if (list == null || list.isEmpty()) {
                        updateSearchVisibility(View.VISIBLE, query)
                    } else {
                        updateSearchVisibility(View.GONE, query)
                        // A new adapter is built for each result set and kept so that onFocus can
                        // reattach it; choosing an entry routes its id through setFocusedId and
                        // closes the menu.
                        mSearchAdapterGraph = SearchAdapterGraph(requireContext(), list, query)
                        mSearchAdapterGraph!!.setOnItemSelectedListener { userID ->
                            setFocusedId(userID)
                            requireView().findViewById<FloatingSearchView>(R.id.floating_search_view).closeMenu(true)
                        }
                        val recyclerView = requireView().findViewById<RecyclerView>(R.id.search_results)
                        recyclerView.adapter = mSearchAdapterGraph
                        mSearchAdapterGraph!!.notifyDataSetChanged()
                    }
                }
            }
        }.start()
    }
}
