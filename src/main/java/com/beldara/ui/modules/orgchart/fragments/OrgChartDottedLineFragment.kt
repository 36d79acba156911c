/*
 * Shows a vertical list of dotted-line org chart entries for one graph ID, using
 * OrgChartDottedLineListAdapter. The fragment listens to GraphHelper from onCreateView until
 * onDestroyView and passes graph and user updates on to the adapter. Navigation arguments set the
 * graph ID and whether the back button is shown. That visibility also decides how far the done
 * button pops the back stack. When the adapter reports an ID change and has a selected row, the
 * list smooth-scrolls that row near the top.
 */
package com.beldara.ui.modules.orgchart.fragments

import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.models.BaseUser
import com.beldara.sdk.api.models.org.Graph
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.orgchart.adapters.OrgChartDottedLineListAdapter
import com.beldara.ui.modules.orgchart.adapters.ViewHolders.ChildViewHolder
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick

class OrgChartDottedLineFragment : BeldaraNavFragment(R.color.beldaraGrayDarkestAlpha), GraphHelper.GraphHelperListener {
    var adapter: OrgChartDottedLineListAdapter? = null
    var recyclerView: RecyclerView? = null

    /**
     * Checked in onResume and set back to true in onDestroyView.
     */
    private var needsRefresh = true
    /**
     * Stays 0 when there are no arguments. Bundle.getLong also gives 0 for a missing key.
     */
    private var dottedLineGraphID = 0L
    private var backShown = false

    override fun setStatusBarStyle() {
        val window = activity?.window

        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = this.resources.getColor(R.color.beldaraGrayDarkAlpha, null)
    }

    /**
     * GraphHelper callback. Updates are dropped while the adapter is still null, before
     * onCreateView.
     */
    override fun graphUpdated(graphs: List<Graph>) {
        adapter?.updateGraphs(graphs)
    }

    override fun dataUpdated(items: List<BaseUser>) {
        adapter?.updateData(items)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_dotted_line_org_chart, container, false)

        GraphHelper.addListener(this)

        val btnDone = v.findViewById<Button>(R.id.btn_done)
        btnDone.singleClick {
            val btnBack = v.findViewById<Button>(R.id.btn_back)
            // With the back button shown, this pops every entry above org_chart_fragment and
            // leaves that screen on top. Otherwise it pops only one entry.
            if (btnBack.visibility == View.VISIBLE) {
                val navController = Navigation.findNavController(v)
                navController?.popBackStack(R.id.org_chart_fragment, false)
            } else {
                val navController = Navigation.findNavController(v)
                navController?.popBackStack()
            }
        }

        val btnBack = v.findViewById<Button>(R.id.btn_back)
        btnBack.setOnClickListener {
            val navController = Navigation.findNavController(v)
            navController?.navigateUp()
        }

        arguments?.getLong("dotted_line_graph_id")?.let {
            dottedLineGraphID = it
        }

        arguments?.getBoolean("dotted_line_back_shown")?.let {
            backShown = it
        }

        adapter = OrgChartDottedLineListAdapter(this)

        // A non-null local copy, so the layout manager and the lambdas below all use this adapter
        // instance.
        val adapter = adapter!!

        recyclerView = v.findViewById(R.id.rv_dotted_line_org_chart)
        recyclerView?.adapter = adapter
        // Vertical scrolling works only while adapter.isScrollEnabled is true, and horizontal
        // scrolling is always off.
        recyclerView?.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return adapter.isScrollEnabled && super.canScrollVertically()
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val isFirstItem = parent.getChildAdapterPosition(view) == 0
                // If the adapter is null, the comparison is against 0, so position 0 also counts
                // as the last item.
                val isLastItem = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount?.minus(1) ?: 0)

                var stackSpacingAddition = 0

                val firstViewTopMargin = if (isFirstItem) {
                    UIUtils.convertDpToPx(view.context, 33f)
                } else {
                    0
                }

                if (isLastItem) {
                    // Bottom padding on the last row is the list height minus 248dp, so the last
                    // rows can scroll up toward the top. Example: a 2000px list at density 3 gives
                    // 2000 − 744 = 1256px.
                    stackSpacingAddition = recyclerView!!.height - UIUtils.convertDpToPx(view.context, 50f + 150f + 48f)
                }

                if (firstViewTopMargin > 0) {
                    outRect.set(outRect.left, outRect.top + firstViewTopMargin, outRect.right, outRect.bottom)
                }

                val holder = parent.getChildViewHolder(view)
                // ChildViewHolder rows replace the whole rect with a −1.5dp top overlap and no
                // side insets. For these rows the 33dp first-item margin is dropped and only the
                // last-item padding is kept.
                if (holder is ChildViewHolder) {
                    outRect.set(0, UIUtils.convertDpToPx(view.context, -1.5f), 0, stackSpacingAddition)
                } else if (stackSpacingAddition > 0) {
                    outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + stackSpacingAddition)
                }
            }
        })

        adapter.setOnIdChangedListener {
            // −1 means nothing is selected, so no scroll starts.
            if (this.adapter!!.positionOfSelected() != -1) {
                val recyclerView = recyclerView

                val recyclerViewLayoutManager = (recyclerView?.layoutManager as? LinearLayoutManager)

                val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(this.recyclerView!!.context) {

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // Milliseconds per pixel. At 480dpi that is about 0.31ms per pixel.
                        return 150f / displayMetrics.densityDpi
                    }

                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }

                    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                        // Adding 135dp (88+12+20+15) to the snap-to-start distance leaves the
                        // selected row that far below the list's top edge instead of flush with
                        // it.
                        return super.calculateDyToMakeVisible(view, snapPreference) + UIUtils.convertDpToPx(this@OrgChartDottedLineFragment.recyclerView!!.context, 88f + 12f + 20f + 15f)
                    }
                }

                smoothScroller.targetPosition = this.adapter!!.positionOfSelected()

                recyclerViewLayoutManager?.startSmoothScroll(smoothScroller)
            }
        }

        // Set after the ID-changed listener is registered, so any callback the setter triggers
        // reaches it.
        adapter.id = dottedLineGraphID

        val btnBack2 = v.findViewById<Button>(R.id.btn_back)
        // Applied at creation. The done button reads this visibility again at click time.
        btnBack2.visibility = if (backShown) View.VISIBLE else View.GONE

        return v
    }

    override fun onStart() {
        super.onStart()

        // Reapplied on every start so the status bar colour comes back after other screens change
        // it.
        setStatusBarStyle()
    }

    override fun onResume() {
        super.onResume()

        if (needsRefresh) {
            // Assigns the current ID back to itself to run the adapter's id setter again. This
            // needs onCreateView to have run first, or the adapter is null.
            adapter!!.id = adapter!!.id
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Matches addListener in onCreateView, so GraphHelper stops calling into this fragment
        // once its view is gone.
        GraphHelper.removeListener(this)

        needsRefresh = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun getFragmentTag(): String {
        return "Org Chart Dotted Lines Screen"
    }
}
