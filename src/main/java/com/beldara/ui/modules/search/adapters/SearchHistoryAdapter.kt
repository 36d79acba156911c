/*
 * Lists the stored search history as a header row followed by up to five SearchHistory records,
 * newest first, from the default Realm. The query result is live, and its change listener swaps in
 * the new result and redraws every row. The type of each record picks a user row or a group row,
 * and every row position is shifted by one for the header.
 */
package com.beldara.ui.modules.search.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.ui.modules.search.model.SearchHistory
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.ui.modules.search.vh.SearchGroupVH
import com.beldara.ui.sharedVH.UserItemVH
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.inflate

import io.realm.Realm
import io.realm.Sort

class SearchHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Opened when the adapter is built and held until onDetachedFromRecyclerView closes it,
     * because the live results below need it open.
     */
    private val realm: Realm = Realm.getDefaultInstance()

    private var searchHistories = realm.where (
        SearchHistory::class.java
    ).findAll().sort("createdAt", Sort.DESCENDING)

    init {
        // Fires when the stored records change, so a new search shows up without building a new
        // adapter.
        this.searchHistories.addChangeListener { result ->
            this.searchHistories = result
            this.notifyDataSetChanged()
        }
    }

    // One extra row for the header, at most five history entries
    override fun getItemCount(): Int = when {
        this.searchHistories.size == 0 -> 0
        // For example, 8 records give 6 rows, 3 records give 4, and 0 records give none, so a
        // header never shows on its own.
        this.searchHistories.size > 5 -> 6
        else -> this.searchHistories.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 (SearchType.USER) gets a user row whose tap and long press only send
        // analytics events. Type 1000 is the header, and every other type falls through to the
        // group row.
        return if(viewType == SearchType.USER.value) {
            UserItemVH(parent.inflate(R.layout.user_view), { context, _ ->
                AnalyticsHelper.sendTrack(context, "Mobile Search History Results User Tapped")
            }, { context, _ ->
                AnalyticsHelper.sendTrack(context, "Mobile Search History Results User Long Pressed")
            })
        } else if (viewType == 1000) {
            SearchHistoryHeaderVH(parent.inflate(R.layout.search_history_header_view))
        } else {
            SearchGroupVH(parent.inflate(R.layout.row_dashboard_group_search))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchHistoryHeaderVH) {
            return
        }

        // The header shifts positions by one, so row 3 binds record 2.
        val searchHistory = this.searchHistories[position - 1]
        if (searchHistory != null) {
            when (holder) {
                // User
                is UserItemVH -> {
                    // User records keep the user id in value, and toLong throws if it is not a
                    // number. The row is bound only when the lookup returns a user.
                    UserHelper().get(searchHistory.value.toLong())?.apply {
                        holder.bindSearchHistoryItem(this)
                    }
                }

                // Group
                is SearchGroupVH -> {
                    holder.bindItem(searchHistory)
                }

                // Error
                else -> {
                    throw Exception("VH: $holder not valid ")
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header
        if(position == 0 ){
            // 1000 lies outside the SearchType values 0 to 5, so the header cannot collide with a
            // record type.
            return 1000
        }
        val searchHistory = this.searchHistories[position - 1]
        if (searchHistory != null) {
            return searchHistory.type
        } else return 0
    }

    /**
     * Each search screen builds a new adapter and lets go of the old one (a new query, or the
     * view destroyed), so the Realm is released here for good.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.searchHistories.removeAllChangeListeners()
        this.realm.close()
    }

    class SearchHistoryHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView)

}
