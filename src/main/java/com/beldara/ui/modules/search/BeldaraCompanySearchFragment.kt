/*
 * Runs a search screen that matches users and groups as the user types, showing results as
 * sections of one recycler view, or a search history list when there is no query. Each edit goes
 * through afterTextChanged, which installs a fresh sectioned adapter, waits 500 ms, then asks the
 * remote API for groups and users. Each response keeps only hits that the local helpers also know
 * and adds a "groups" or "users" section; an error or a timeout falls back to local search. The
 * field query holds the current search text, and callbacks compare against it to drop stale
 * answers, while pendingSearches counts outstanding remote requests so the spinner hides after the
 * last one. onPause stores the sections and query in the arguments so onStart can rebuild them,
 * and one shared observer toggles the empty view for every adapter.
 */
package com.beldara.ui.modules.search

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater

import com.android.volley.Response
import com.joanzapata.iconify.widget.IconTextView
import com.pawegio.kandroid.runOnUiThread
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.sdk.api.helpers.FieldDefinitionHelper
import com.beldara.sdk.api.helpers.GroupHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.search.adapters.SearchHistoryAdapter
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.ui.modules.search.sections.GroupSearchSection
import com.beldara.ui.modules.search.sections.UserSearchSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.UIUtils
import com.beldara.utils.extensions.singleClick

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.concurrent.CancellationException

import kotlinx.android.synthetic.main.fragment_company_search.*
import kotlinx.android.synthetic.main.fragment_company_search.view.*

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Implements TextWatcher and OnFocusChangeListener itself, so the search field reports its edits
 * and focus changes straight to this fragment once onCreateView registers it.
 */
class BeldaraCompanySearchFragment : BeldaraNavFragment, TextWatcher, View.OnFocusChangeListener {

    /**
     * Current search text, or null when nothing is being searched. afterTextChanged and every
     * fetch method write it. Remote callbacks compare their own query against it, so typing newer
     * text makes older responses be ignored.
     */
    private var query: String? = null

    constructor() : super(R.color.white)

    override fun getFragmentTag(): String {
        return "Search Screen"
    }

    /**
     * Saves both sections and the query into the arguments so that onStart rebuilds the same
     * results on return instead of showing the history.
     */
    override fun onPause() {
        super.onPause()
        val bundle = Bundle()
        bundle.putSerializable("userSectionData", userSectionData)
        bundle.putSerializable("groupSectionData", groupSectonData)
        // The query is saved only when it has more than one character, the same minimum that
        // afterTextChanged searches for. With shorter text onStart finds no "query" and shows the
        // history.
        if (floating_search_view.text.toString().length > 1) {
            bundle.putString("query", floating_search_view.text.toString())
        }
        // Replaces the whole arguments bundle on every pause, so only the latest state is kept.
        arguments = bundle

        this@BeldaraCompanySearchFragment.view?.let { hideSoftKeyboard(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Calls toggleBottomNavigation(false) only when the host is BeldaraMainActivity; any other
        // host is left as it is.
        if (activity is BeldaraMainActivity) {
            (activity as BeldaraMainActivity).toggleBottomNavigation(false)
        }
        val rootView = inflater.inflate(R.layout.fragment_company_search, container, false)
        // The focus listener shows or hides the keyboard, and the text listener drives every
        // search.
        rootView.floating_search_view.onFocusChangeListener = this
        rootView.floating_search_view.addTextChangedListener(this)

        val backButton = rootView.findViewById<IconTextView>(R.id.backButton)
        backButton.singleClick {
            Navigation.findNavController(rootView).navigateUp()
            AnalyticsHelper.sendTrack(context, "Mobile Search Dismissed")
        }

        val clearButton = rootView.findViewById<IconTextView>(R.id.clearButton)
        clearButton.singleClick {
            // Setting empty text runs afterTextChanged with length 0, which hides the buttons and
            // switches back to the history list.
            requireView().findViewById<EditText>(R.id.floating_search_view).setText("", TextView.BufferType.EDITABLE)
            AnalyticsHelper.sendTrack(context, "Mobile Search Cleared")
        }

        sharedElementEnterTransition = TransitionInflater.from(context).inflateTransition(
            android.R.transition.move
        )

        return rootView
    }

    /**
     * When the arguments hold a saved query, rebuilds a sectioned adapter from the saved section
     * data; with no arguments, or arguments without a query, it shows the history instead.
     */
    override fun onStart() {
        super.onStart()

        if (arguments != null) {
            val ssadapter = SectionedRecyclerViewAdapter()
            ssadapter.registerAdapterDataObserver(searchAdapaterObserser)
            // The empty view starts hidden; the shared observer shows it again if the adapter
            // reports zero items.
            requireView().emptyView.visibility = View.GONE

            arguments?.getString("query")?.let {
                // query must be set before setText. The text change runs afterTextChanged, which
                // installs a blank adapter and then returns early because the text equals query,
                // so no new search starts. The restored adapter is assigned afterwards and
                // replaces the blank one.
                query = it

                floating_search_view.setText(it, TextView.BufferType.EDITABLE)

                // Users are added before groups, the same order the live user fetch enforces.
                arguments?.getSerializable("userSectionData")?.let { data ->
                    ssadapter.addSection("users", UserSearchSection(data as ArrayList<Any>, query!!))
                }

                arguments?.getSerializable("groupSectionData")?.let { data ->
                    ssadapter.addSection("groups", GroupSearchSection(data as ArrayList<Any>, query!!))
                }

                requireView().recyclerView.adapter = ssadapter
                runOnUiThread {
                    ssadapter.notifyDataSetChanged()
                }
            } ?: run {
                showSearchHistories()
            }
        } else {
            showSearchHistories()
        }

        // Every branch above has already set an adapter; the layout manager is set last in all
        // cases.
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onResume() {
        super.onResume()
        // Requesting focus triggers onFocusChange, which moves the cursor to the end and shows the
        // keyboard.
        requireView().floating_search_view.requestFocus()
    }

    override fun onDestroyView() {
        // Cancels the pending search coroutine, if any, so that it does not go on to start
        // requests after the view is gone.
        currentJob?.cancel()
        // Lets a SearchHistoryAdapter release its Realm
        view?.recyclerView?.adapter = null
        super.onDestroyView()
    }

    /**
     * Installs a new history adapter with the shared observer. The notify posted to the UI thread
     * makes the observer run checkIfEmpty, so the empty view matches the history count.
     */
    private fun showSearchHistories() {
        AnalyticsHelper.sendTrack(context, "Mobile Search History Results Presented")

        val historyChampion = SearchHistoryAdapter()
        historyChampion.registerAdapterDataObserver(searchAdapaterObserser)

        requireView().recyclerView.adapter = historyChampion
        runOnUiThread {
            historyChampion.notifyDataSetChanged()
        }
    }

    /**
     * Clearing query first makes the observer show the generic hint with the icon rather than the
     * "Couldn't find" message.
     */
    private fun onClearSearchClicked() {
        query = null

        // Sections are removed only when the current adapter is sectioned; a history adapter
        // already in place needs nothing removed.
        if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
            (requireView().recyclerView.adapter as SectionedRecyclerViewAdapter).removeAllSections()
        }

        showSearchHistories()
    }

    /**
     * Last shown results for each section. The fetch methods write them and onPause copies them
     * into the arguments. They stay null until a search yields results, and onStart then skips
     * that section.
     */
    private var groupSectonData: ArrayList<Any>? = null
    private var userSectionData: ArrayList<Any>? = null

    /**
     * Sets query, then requests remote group matches. Group and custom group hits are kept only if
     * GroupHelper finds their numeric id, and virtual group hits only if FieldDefinitionHelper
     * finds the key after the colon. The surviving hits become the "groups" section.
     */
    fun fetchElasticGroupResults(query: String?) {
        this.query = query

        if (query == null) {
            return
        }

        val api = BeldaraApplication.get().api


        api.getSearchGroups(query, Response.Listener { result ->
            finishSearchRequest(query)
            // finishSearchRequest has already counted this response. The results are applied only
            // if the query is still current and the view still exists.
            if (result != null && this.query == query && view != null) {

                // If the text was cleared in the meantime, the history adapter is installed and
                // the response is dropped.
                if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
                        val ssadapter = requireView().recyclerView.adapter as SectionedRecyclerViewAdapter

                        if (result.size > 0) {
                            val searchResults = ArrayList<Any>()
                            val groupHelper = GroupHelper()
                            val fieldHelper = FieldDefinitionHelper()

                            result.forEach {
                                if (it._type == SearchType.GROUP.title || it._type == SearchType.CUSTOM_GROUP.title) {
                                    if (groupHelper.get(it._id.toLong()) != null) {
                                        searchResults.add(it)
                                    }
                                } else if (it._type == SearchType.VIRTUAL_GROUP.title) {
                                    // virtual group ids have the form "<prefix>:<field definition key>"
                                    val groupName = it._id.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()

                                    // For an id such as "x:dept", the split gives ["x", "dept"],
                                    // and "dept" is looked up.
                                    if (fieldHelper.get(groupName[1]) != null) {
                                        searchResults.add(it)

                                    }
                                }
                            }

                            // The groups section is appended after any section already there; a
                            // later user fetch moves it below the users.
                            ssadapter.addSection("groups", GroupSearchSection(searchResults, query))
                            groupSectonData = searchResults

                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }

                            AnalyticsHelper.sendTrack(context, "Mobile Search Elastic Group Results Presented")
                        } else {
                            ssadapter.removeSection("groups")
                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }, Response.ErrorListener { response ->
            finishSearchRequest(query)
            // On error, falls back to local group search only while this query is still current
            // and the view exists.
            if (this.query == query && view != null) this.fetchLocalGroupResults(query)
        })
    }

    /**
     * Searches groups locally with GroupHelper.searchAll. A null result returns without touching
     * the adapter, while an empty one removes the groups section.
     */
    fun fetchLocalGroupResults(query: String?) {

        this.query = query

        if (query == null) {
            return
        }

        val groupHelper = GroupHelper()

        val searchResults = groupHelper.searchAll(query) ?: return

            if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
                val ssadapter = requireView().recyclerView.adapter as SectionedRecyclerViewAdapter
                if (searchResults.size > 0) {
                    val sectionData = ArrayList<Any>()
                    sectionData.addAll(searchResults)

                    ssadapter.addSection("groups", GroupSearchSection(sectionData, query))
                    runOnUiThread {
                        ssadapter.notifyDataSetChanged()
                    }
                    AnalyticsHelper.sendTrack(context, "Mobile Search Local Group Results Presented")

                    this@BeldaraCompanySearchFragment.groupSectonData = sectionData
                } else {
                    ssadapter.removeSection("groups")
                    runOnUiThread {
                        ssadapter.notifyDataSetChanged()
                    }
                }
            }
    }

    /**
     * One UserHelper shared by the remote and local user fetches.
     */
    private var userHelper = UserHelper()
    /**
     * Sets query, then requests remote user matches. Each hit is replaced by the local user that
     * UserHelper returns for its id, and hits with no local user are dropped.
     */
    fun fetchElasticUserResults(query: String?) {

        this.query = query

        if (query == null) {
            return
        }

        val api = BeldaraApplication.get().api
        api.getSearchUsers(query, Response.Listener { result ->
            finishSearchRequest(query)
            // ignore responses for a query that is no longer current, or for a destroyed view
            if (result != null && this.query == query && view != null) {

                if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
                    val ssadapter = requireView().recyclerView.adapter as SectionedRecyclerViewAdapter

                    if (result.size > 0) {
                        val searchResults = ArrayList<Any>()

                        result.forEach {
                            userHelper.get(it._id)?.let { it1 -> searchResults.add(it1) }
                        }

                        // Keeps users above groups. If a groups section exists, it is taken out,
                        // users are added, and groups is added back, so [groups] becomes [users,
                        // groups].
                        val groupSection = ssadapter.getSection("groups")
                        if (groupSection != null) {
                            ssadapter.removeSection(groupSection)
                            ssadapter.addSection("users", UserSearchSection(searchResults, query))
                            ssadapter.addSection("groups", groupSection)
                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }
                        } else {
                            ssadapter.addSection("users", UserSearchSection(searchResults, query))
                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }
                        }

                        AnalyticsHelper.sendTrack(context, "Mobile Search Elastic User Results Presented")

                        this.userSectionData = searchResults
                    } else {
                        ssadapter.removeSection("users")
                        runOnUiThread {
                            ssadapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }, Response.ErrorListener { response ->
            finishSearchRequest(query)
            // On error, falls back to local user search under the same current-query and live-view
            // check as the group fetch.
            if (this.query == query && view != null) fetchLocalUserResults(query)
        })
    }

    /**
     * Searches users locally by name and title. A null result returns early, an empty one removes
     * the users section, and otherwise the section is placed above any groups section.
     */
    fun fetchLocalUserResults(query: String?) {

        this.query = query

        if (query == null) {
            return
        }

        var searchResults = userHelper.searchNameAndTitle(query) ?: return

            if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
                if (requireView().recyclerView.adapter is SectionedRecyclerViewAdapter) {
                    val ssadapter = requireView().recyclerView.adapter as SectionedRecyclerViewAdapter

                    if (searchResults.size > 0) {
                        val sectionData = ArrayList<Any>()
                        sectionData.addAll(searchResults)

                        val groupSection = ssadapter.getSection("groups")
                        if (groupSection != null) {
                            ssadapter.removeSection(groupSection)
                            ssadapter.addSection("users", UserSearchSection(sectionData, query))
                            ssadapter.addSection("groups", groupSection)
                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }
                        } else {
                            ssadapter.addSection("users", UserSearchSection(sectionData, query))
                            runOnUiThread {
                                ssadapter.notifyDataSetChanged()
                            }
                        }

                        AnalyticsHelper.sendTrack(context, "Mobile Search Local User Results Presented")

                        this@BeldaraCompanySearchFragment.userSectionData = sectionData
                    } else {
                        ssadapter.removeSection("users")
                        runOnUiThread {
                            ssadapter.notifyDataSetChanged()
                        }
                    }
                }
            }
    }

    /**
     * Shared by every adapter this fragment installs. It rechecks emptiness on a full change, an
     * insert or a removal, and moves and in-place changes are not handled.
     */
    private val searchAdapaterObserser = object : RecyclerView.AdapterDataObserver() {

        private fun checkIfEmpty() {
            // Skips the update when the view or the adapter is gone, because callbacks can arrive
            // after onDestroyView.
            if (view?.emptyView != null  && requireView().recyclerView.adapter != null) {

                val isEmpty = requireView().recyclerView.adapter!!.itemCount == 0
                requireView().emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                requireView().recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE

                // A non-empty query shows "Couldn't find" with the field's text quoted. The title
                // is a prefix of the message, so both spans cover 0 up to the title's length; for
                // "ab" the title "Couldn't find\n \"ab\" \n\n" is 22 characters, so characters
                // 0–22 are bold and dark gray.
                query?.let {
                    if (it.isNotEmpty()) {
                        requireView().emptyView.tvIcon.visibility = View.GONE

                        val builder = SpannableStringBuilder()
                        val boldTaskTitle = "Couldn't find\n \"" + requireView().floating_search_view.text +"\" \n\n"
                        val boldCommentSpan = StyleSpan(Typeface.BOLD)
                        val taskCommentText = boldTaskTitle + "Try searching again using a different spelling. If it's in Beldara, you can search for it, from job titles to skills."
                        builder.append(taskCommentText)
                        builder.setSpan(boldCommentSpan, taskCommentText.indexOf(boldTaskTitle), boldTaskTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.setSpan(ForegroundColorSpan(requireView().emptyView.context.getColor(R.color.beldaraGrayDarkest)),taskCommentText.indexOf(boldTaskTitle), boldTaskTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        requireView().emptyView.tvReason.setText(builder, TextView.BufferType.SPANNABLE)
                        val layoutParam= requireView().emptyView.tvReason.layoutParams as ConstraintLayout.LayoutParams
                        // The 50 dp top margin replaces the space left by the hidden icon; the
                        // no-query branch below resets it to 0 and shows the icon again.
                        layoutParam.topMargin = UIUtils.convertDpToPx(requireView().emptyView.context, 50f)
                    }
                } ?: run {
                    (requireView().emptyView.tvReason.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
                    requireView().emptyView.tvIcon.visibility = View.VISIBLE
                    requireView().emptyView.tvReason.text = "If it's in Beldara, you can search for it, from job titles to skills."
                }
            }
        }

        override fun onChanged() {
            checkIfEmpty()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }
    }

    /**
     * Runs on every edit. It cancels the previous debounce job and installs a fresh empty
     * sectioned adapter before the early returns, so even unchanged text leaves the list blank.
     */
    override fun afterTextChanged(newQuery: Editable?) {
        currentJob?.cancel()

        var searchChampion = SectionedRecyclerViewAdapter()
        searchChampion.registerAdapterDataObserver(searchAdapaterObserser)
        requireView().recyclerView.adapter = searchChampion

        if (newQuery.toString() == query) {
            return
        }

        if (newQuery == null) {
            return
        }

        requireView().clearButton.visibility = View.VISIBLE
        // Searching needs at least two characters. For example, "a" goes to the else branch and
        // shows the history, while "ab" starts a search.
        if (newQuery.length > 1) {

            query = newQuery.toString()

            currentJob = GlobalScope.launch() {

                runOnUiThread {
                    view?.progressBar?.visibility = View.VISIBLE
                }

                // debounce typing before searching
                kotlinx.coroutines.delay(500)

                AnalyticsHelper.sendTrack(context, "Mobile Search Started")

                runOnUiThread {
                    // One count for each remote request below; finishSearchRequest decrements it
                    // as each response or error arrives.
                    pendingSearches = 2
                }

                try {

                    // The remote calls get 3500 ms. A CancellationException, which includes the
                    // timeout from withTimeout, leads to the local searches below.
                    withTimeout(3500) {
                        runBlocking {
                            fetchElasticGroupResults(newQuery.toString())
                        }

                        runBlocking {
                            fetchElasticUserResults(newQuery.toString())
                        }
                    }
                } catch (e: CancellationException) {
                    // remote search timed out, fall back to local results

                    runBlocking {
                        fetchLocalUserResults(newQuery.toString())
                    }

                    runBlocking {
                        fetchLocalGroupResults(newQuery.toString())
                    }

                }

                // Hides the spinner here only if both remote responses have already arrived;
                // otherwise the last response hides it.
                runOnUiThread {
                    if (pendingSearches <= 0) {
                        view?.progressBar?.visibility = View.GONE
                    }
                }
            }
        } else {
            // Short or empty text hides the spinner and the clear button and drops the query
            // before the history is shown.
            requireView().progressBar.visibility = View.GONE
            requireView().clearButton.visibility = View.GONE
            query = null

            onClearSearchClicked()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing to do
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // nothing to do
    }

    /**
     * On focus, moves the cursor to the end of the existing text and then shows the keyboard;
     * losing focus hides it.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val text = floating_search_view.text.toString()
            floating_search_view.setSelection(text.length)
            showSoftKeyboard(v)
        } else {
            hideSoftKeyboard(v)
        }
    }

    private fun hideSoftKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not opened explicitly by the user.
        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun showSoftKeyboard(view: View) {
        // The keyboard is requested only once the view actually holds focus.
        if (view.requestFocus()) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The debounce-and-search coroutine for the latest edit; afterTextChanged and onDestroyView
     * cancel it.
     */
    private var currentJob: Job? = null

    // Remote search responses still awaited for the current query; used on the main thread only.
    private var pendingSearches = 0

    /**
     * Counts a response only if its query is still current, so stale responses leave the count
     * alone. With the count at 2, the groups answer brings it to 1 and the spinner stays; the
     * users answer brings it to 0 and hides it.
     */
    private fun finishSearchRequest(query: String?) {
        if (this.query == query && --pendingSearches <= 0) {
            view?.progressBar?.visibility = View.GONE
        }
    }
}
