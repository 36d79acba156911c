/*
 * Builds the dashboard screen: a profile avatar button and a search button that navigate with
 * shared-element transitions, a title showing the selected company name, and a two-column
 * sectioned list of browse items, current announcements and the latest recognition. Four things
 * funnel into updatedUI: the cursor loader on the user content URI, onResume, and each of the two
 * network fetch completions. Each call rebuilds the whole adapter from locally stored data.
 * onResume rebuilds at once from stored data, then after 500 ms asks the API for fresh
 * announcements and recognitions, whose success callbacks rebuild again.
 */
package com.beldara.ui.modules.dashboard

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.recyclerview.widget.GridLayoutManager

import com.android.volley.Response
import com.pawegio.kandroid.runDelayed
import com.beldara.R
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.BeldaraApi
import com.beldara.sdk.api.helpers.AnnouncementHelper
import com.beldara.sdk.api.helpers.RecognitionHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.ui.fragments.BeldaraNavFragment
import com.beldara.ui.modules.dashboard.sections.DashboardAnnoucementSection
import com.beldara.ui.modules.dashboard.sections.DashboardBrowseSection
import com.beldara.ui.modules.recognition.RecognitionSection
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import khronos.Dates
import khronos.beginningOfDay
import khronos.days
import khronos.endOfDay
import khronos.minus

import kotlinx.android.synthetic.main.fragment_dashboard.view.*

class BeldaraDashboardFragment :
    BeldaraNavFragment(R.color.beldaraGrayLightest),
    LoaderManager.LoaderCallbacks<Cursor> {

    override fun getFragmentTag(): String {
        return "Dashboard Screen"
    }

    // Projection for the loader; only the id column is requested because onLoadFinished never
    // reads the cursor and uses its delivery only as a change signal.
    var mFromColumns =
        arrayOf(
            "_id"
        )

    // Queries every row of the user content URI, with no selection, arguments or sort order;
    // context!! throws if this runs while the fragment is detached.
    override fun onCreateLoader(i: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            context!!,
            BeldaraContentProvider.User.CONTENT_URI,
            mFromColumns,
            null, null, null
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Loader 100 is the one started in onCreateView. Any change to the user content URI
        // redelivers a cursor, and the dashboard is rebuilt so its counts are read again; the
        // cursor itself is not read.
        if (loader.id == 100) updatedUI()
    }

    // Nothing to release, since no reference to the cursor is kept.
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required for onCreateOptionsMenu to be called, so the dashboard menu is inflated.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)

        run {
            // Logs an analytics event, then opens the logged-in user's profile, passing the
            // current user id under "user_id" and pairing the avatar button with the
            // "transitionUserProfile" transition name.
            view.buttonProfile.singleClick {
                AnalyticsHelper.sendTrack(
                    it?.context,
                    "Mobile Dashboard Profile Tapped"
                )

                val arguments = Bundle().apply {
                    putLong("user_id", PrefsUtils.getCurrentUserID())
                }
                val extras = FragmentNavigatorExtras(
                    view.buttonProfile to "transitionUserProfile"
                )
                // Resolves the nav controller from the fragment's root view; view!! throws if the
                // click arrives after that view is gone.
                Navigation.findNavController(this@BeldaraDashboardFragment.view!!).navigate(
                    R.id.action_to_loggedInUserProfileFragment,
                    arguments, null, extras
                )
            }

            // Works like the profile button but passes no arguments, and pairs the search button
            // with "search_bar".
            view.search_button.singleClick {
                AnalyticsHelper.sendTrack(it?.context, "Mobile Dashboard Search Tapped")
                val extras = FragmentNavigatorExtras(
                    view.search_button to "search_bar"
                )
                Navigation.findNavController(view)
                    .navigate(
                        R.id.action_menu_search_to_beldaraCompanySearchFragment, null, null, extras
                    )
            }
        }

        // Id 100 must match the check in onLoadFinished; initLoader reuses an existing loader with
        // this id instead of creating a second one.
        LoaderManager.getInstance(this).initLoader(100, null, this)

        return view
    }

    // Each successful response triggers its own full rebuild, so one resume can rebuild up to
    // three times; errors are ignored and leave the last rebuilt list in place.
    private fun getFreshData() {
        BeldaraApi.getsInstance()
            .fetchAnnouncements(Response.Listener { updatedUI() }, Response.ErrorListener { })
        BeldaraApi.getsInstance()
            .fetchRecognitions(Response.Listener { updatedUI() }, Response.ErrorListener { })
    }

    override fun onResume() {
        super.onResume()
        updatedUI()

        // The delay lets the stored-data rebuild above run first, and the isAdded check skips the
        // fetch if the fragment was detached during those 500 ms.
        runDelayed(500) {
            if (isAdded)
                getFreshData()
        }

        // Bottom navigation is shown again on every resume, but only when the host is
        // BeldaraMainActivity.
        if (activity is BeldaraMainActivity)
            (activity as BeldaraMainActivity).toggleBottomNavigation(true)
    }

    @SuppressLint("SetTextI18n")
    private fun updatedUI() {
        // The callers include delayed network callbacks, so a detached fragment or a destroyed
        // view makes this a no-op.
        if (isAdded && view != null) {
            val currentUser =
                UserHelper().get(PrefsUtils.getCurrentUserID())
            val avatarUrls = currentUser?.avatar_urls
            if (avatarUrls != null && requireView().buttonProfile != null) {
                // Loads the "medium" avatar from Picasso's cache only; on a miss, onError shows
                // the default avatar and retries with network access allowed, using the default as
                // placeholder.
                Picasso.get()
                    .load(avatarUrls["medium"])
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(requireView().buttonProfile, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception) {
                            // the lookup can return after the user has left the dashboard
                            if (view == null) return
                            requireView().buttonProfile.setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.avatar_default,
                                    null
                                )
                            )
                            Picasso.get()
                                .load(avatarUrls["medium"])
                                .placeholder(
                                    resources.getDrawable(
                                        R.drawable.avatar_default,
                                        null
                                    )
                                )
                                .into(requireView().buttonProfile)
                        }

                    })
            } else if (requireView().buttonProfile != null)
                // The user has no avatar URLs, or no user row exists yet, so the default avatar is
                // shown.
                requireView().buttonProfile.setImageDrawable(
                    resources.getDrawable(
                        R.drawable.avatar_default,
                        null
                    )
                )

            // A fresh adapter is built on each rebuild, with sections in order: browse, then
            // announcements if any, then recognition.
            val sections = SectionedRecyclerViewAdapter()
            val browseSection = DashboardBrowseSection()
            sections.addSection(browseSection)

            // browse items take one column, everything else spans the full width
            val layoutManager = GridLayoutManager(context, 2)
            // With span count 2, a browse item returns 1 so two sit side by side, while a header
            // or any announcement or recognition row returns 2 and fills the row. The lookup
            // queries sections at layout time, so sections added further down are sized by it too.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (sections.getSectionItemViewType(position) != SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER
                        && sections.getSectionForPosition(position) is DashboardBrowseSection
                    )
                        1
                    else
                        2
                }
            }

            requireView().recyclerview?.layoutManager = layoutManager

            requireView().recyclerview?.adapter = sections

            // show company name
            requireView().title?.text =
                PrefsUtils.getSelectedCompanyName().capitalize()

            // load recent announcements
            val announcements =
                AnnouncementHelper().getAll(
                    selection = "starts_at_time >= ${Dates.today.beginningOfDay.time} OR ends_at_time >= ${Dates.today.endOfDay.time}",
                    sortOrder = "ends_at_time, last_edited_at_time"
                )
            // Matches announcements starting at or after the start of today, or ending at or after
            // the end of today. One that began yesterday and ends tomorrow matches the second
            // clause; one that began yesterday and ended this morning matches neither. Results are
            // sorted by end time, then last-edit time, and the section is added only when
            // something matched.
            if (announcements.isNotEmpty())
                sections.addSection(DashboardAnnoucementSection(announcements))

            // load the latest recognition
            val recognitions =
                RecognitionHelper().getAll(
                    selection = "created_at_time >= ${(Dates.today - 7.days).time} AND created_at_time <= ${Dates.today.endOfDay.time}",
                    sortOrder = "created_at DESC, updated_at_time DESC LIMIT 1"
                )

            // The query covers the span from seven days before Dates.today through the end of
            // today, and the LIMIT 1 appended to the sort order keeps only the newest by
            // created_at. This section is added even when the list is empty, unlike announcements.
            sections.addSection(RecognitionSection(recognitions, true))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Reached only because onCreate called setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_dashboard, menu)
    }
}
