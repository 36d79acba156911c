/*
 * Shows a sticky-header list of statuses grouped as today, tomorrow and later, or a blank slate
 * when no status starts today. A cursor loader on the user content URI and a status fetch in
 * onResume both end in updateUI. updateUI counts matching local statuses and either hides the list
 * or starts a background job. That job rebuilds the grouped data and hands it to the adapter on
 * the UI thread, creating the adapter and its click listener on first use. Tapping a row opens the
 * user's own unexpired status or navigates to another user's profile.
 */
package com.beldara.ui.modules.status

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.Navigation

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pawegio.kandroid.find
import com.pawegio.kandroid.runOnUiThread
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.adapters.StatusStickHeaderListAdapter
import com.beldara.helpers.Intents
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.api.models.User
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.navigation.BeldaraMainActivity

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

import khronos.Dates
import khronos.beginningOfDay
import khronos.endOfDay
import khronos.months
import khronos.plus
import khronos.toString

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class BeldaraStatusListFragment : BeldaraNavFragment(R.color.white),
    View.OnClickListener,
    StickyListHeadersListView.OnStickyHeaderChangedListener,
    StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
    AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor> {

    var stickyList: StickyListHeadersListView? = null

    private var mContext: Context? = null
    private var mListDataHeader: MutableList<String>? = null
    var mListDataChild: MutableList<Status>? = null
    var mLlStatusBlank: LinearLayout? = null

    private var mListAdapter: StatusStickHeaderListAdapter? = null

    /**
     * The cursor is never read; each delivery from loader 0 simply reruns updateUI against local
     * status data.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        updateUI()
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Only _id is projected because the cursor's contents are not used, only the fact that a load
     * finished.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            requireContext(), BeldaraContentProvider.User.CONTENT_URI, arrayOf(
                "_id"
            ), null, null, null
        )
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            this.setHasOptionsMenu(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys loader id 0, the same id passed to initLoader in onCreateView.
        LoaderManager.getInstance(this).destroyLoader(0)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept so prepareListData can build the adapter when it first runs.
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View =
            inflater.inflate(R.layout.fragment_status, container, false)
        LoaderManager.getInstance(this).initLoader(0, null, this)
        stickyList = view.findViewById<View>(R.id.activity_status_exlist) as StickyListHeadersListView
        mLlStatusBlank =
            view.findViewById<View>(R.id.activity_status_blank_slate) as LinearLayout
        val gradientLeftBg = Paint()
        gradientLeftBg.color = resources.getColor(R.color.beldara_item_seperator)
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16F,
            resources.displayMetrics
        )
        stickyList?.setOnStickyHeaderChangedListener(this)
        stickyList?.setOnStickyHeaderOffsetChangedListener(this)
        val fab = view.findViewById<View>(R.id.fab) as FloatingActionButton
        fab.setOnClickListener {
            val statusIntent = Intent(activity, BeldaraAddStatusActivity::class.java)
            statusIntent.putExtra("TYPE", 0)
            // Opens the add-status screen with TYPE 0 under request code 2000.
            this.startActivityForResult(statusIntent, 2000)
        }
        this.setHasOptionsMenu(true)

        val rootView: View = view.find<View>(R.id.root_view)

        // Push the root view below the status bar
        rootView.setOnApplyWindowInsetsListener { _v, insets ->
            val params: ViewGroup.MarginLayoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
            // The inset is in pixels and 8 is added as raw pixels, so an inset of 63 gives a top
            // margin of 71. The insets are returned unchanged rather than consumed.
            params.topMargin = insets.systemWindowInsetTop + 8
            rootView.layoutParams = params
            insets
        }

        return view
    }

    /**
     * GlobalScope.launch with no dispatcher runs prepareListData off the main thread, so every
     * view change in this job is posted through runOnUiThread.
     */
    private fun createStatusListJob() = GlobalScope.launch {
        prepareListData()
        // On an empty result the job returns without touching visibility, leaving whatever
        // updateUI last set.
        if (mListDataChild.isNullOrEmpty()) {
            return@launch
        } else {
            runOnUiThread {
                stickyList?.visibility = View.VISIBLE
                mLlStatusBlank?.visibility = View.GONE
            }
        }
    }

    private fun updateUI() {
        // Matches starts_at exactly against today's midnight timestamp as a string. A status
        // starting at 09:00 today is not counted, so with only such statuses the blank slate is
        // shown.
        val count = StatusHelper().countOfEntities(
            "starts_at =?",
            arrayOf(Dates.today.beginningOfDay.time.toString())
        )
        if (count > 0) {
            createStatusListJob()
        } else {
            // Clearing the child list does not clear the adapter; its old rows stay in it but the
            // list is hidden.
            mListDataChild = null
            stickyList?.visibility = View.GONE
            mLlStatusBlank?.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
        }
        // Asks the API for today's statuses by yyyy-MM-dd date. Success and error both call
        // updateUI, so the screen is refreshed from local data whether or not the request
        // succeeds.
        val application = BeldaraApplication.get()
        application.api.getStatuses(
            Dates.today.toString("yyyy-MM-dd"), null,
            Response.Listener<ArrayList<Status>> { updateUI() },
            Response.ErrorListener { error: VolleyError? -> updateUI() })
    }

    fun prepareListData() {
        val listDataHeader = ArrayList<String>()
        val listDataChild = ArrayList<Status>()

        // Adding child data
        val todayData = StatusHelper().getAllStatusFromToday() ?: arrayListOf()
        val tomorrowData = StatusHelper().getAllStatusFromTomorrow() ?: arrayListOf()
        // The later window runs from the end of tomorrow to the end of the day three months after
        // today.
        val laterData = StatusHelper().getStatus(
            Dates.tomorrow.endOfDay,
            Dates.today.endOfDay.plus(3.months).endOfDay
        ) ?: arrayListOf()

        // Each status is tagged with its section so the adapter can group rows under the matching
        // sticky header.
        for (status in todayData) {
            status.sectionHeader = Status.SectionHeader.TODAY
        }

        for (status in tomorrowData) {
            status.sectionHeader = Status.SectionHeader.TOMORROW
        }

        for (status in laterData) {
            status.sectionHeader = Status.SectionHeader.LATER
        }

        if (todayData.size > 0) listDataHeader.add("TODAY")
        if (tomorrowData.size > 0) listDataHeader.add("TOMORROW")
        if (laterData.size > 0) listDataHeader.add("LATER")

        // Appending in today, tomorrow, later order keeps each section contiguous, which the
        // sticky headers need.
        listDataChild.addAll(todayData)
        listDataChild.addAll(tomorrowData)
        listDataChild.addAll(laterData)
        mListDataHeader = listDataHeader
        mListDataChild = listDataChild

        // Read on the background thread; a null here means no adapter has been attached yet.
        mListAdapter = stickyList?.adapter as StatusStickHeaderListAdapter?

        runOnUiThread {
            // The first run creates the adapter and registers this fragment for item clicks; later
            // runs only swap the data.
            if (mListAdapter == null) {
                mListAdapter = StatusStickHeaderListAdapter(mContext, listDataChild)
                stickyList?.setAdapter(mListAdapter)
                stickyList?.setOnItemClickListener(this)
            } else {
                mListAdapter?.updateData(listDataChild)
            }
        }
    }

    override fun onStickyHeaderOffsetChanged(
        l: StickyListHeadersListView,
        header: View,
        offset: Int
    ) {
        // Fades the header as it is pushed: with a measured height of 48, an offset of 24 gives
        // alpha 0.5 and an offset of 48 gives 0.
        val alpha = 1f - offset.toFloat() / header.measuredHeight
        header.alpha = alpha
    }

    override fun onStickyHeaderChanged(
        l: StickyListHeadersListView,
        header: View,
        itemPosition: Int,
        headerId: Long
    ) {
        // A header that has just become sticky is reset to fully opaque after any fade applied to
        // the previous one.
        header.alpha = 1.0f
    }

    private var currentPosition = 0

    override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
        // The clicked position indexes the adapter's current data, and the position is also kept
        // in currentPosition.
        val item = mListAdapter?.getItem(i) as Status
        currentPosition = i
        // The user's own statuses can be opened only while the current instant is before ends_at;
        // expired ones show a toast instead.
        if (item.user_id == PrefsUtils.getCurrentUserID()) {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            if (c.time.before(DateUtils.dateFromString(item.ends_at))) {
                startActivity(Intents.getMyStatus(activity, item))
            } else {
                Toast.makeText(activity, R.string.past_status_error, Toast.LENGTH_LONG).show()
            }
        } else {
            val application = BeldaraApplication.get()
            // Other users are looked up through the application's user helper, and their id is
            // passed to the profile destination as user_id.
            val mUser = application.userHelper.get(item.user_id)
            val arguments = Bundle()
            arguments.putLong("user_id", mUser!!.id)
            Navigation.findNavController(view).navigate(R.id.action_to_beldaraProfileFragment, arguments)
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * Returns the constant label declared in the companion object.
     */
    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {

        private const val TAG = "Status List Screen"
    }

}
