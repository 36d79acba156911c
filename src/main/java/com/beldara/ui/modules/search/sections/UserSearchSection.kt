/*
 * Shows the people results for a query as one section of a sectioned adapter. When capped, it
 * shows at most five rows, plus a "View All People" footer that opens the all-results screen with
 * the full list, the USER type and the query. Items may be User objects or SearchHitUsers hits,
 * and each kind binds through its own method on the same view holder. The section keeps no state
 * beyond its constructor arguments.
 */
package com.beldara.ui.modules.search.sections

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.sdk.api.models.search.SearchHitUsers
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.ui.sharedVH.UserItemVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class UserSearchSection(val searchItems: ArrayList<Any>,
                        val query: String,
                        val capped: Boolean = true) :
    Section(SectionParameters.builder()
        .itemResourceId(R.layout.user_view)
        .footerResourceId(R.layout.row_dashboard_search_footer)
        .build()) {
    override fun getContentItemsTotal(): Int {
        // For example, 12 items give 5 rows when capped, while an uncapped section shows all 12.
        return if (searchItems.size > 5 && capped) {
            5
        } else {
            searchItems.size
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder? {
        // Both callbacks only send analytics events and ignore their string argument.
        return UserItemVH(view,{ context: Context, s: String -> AnalyticsHelper.sendTrack(context, "Mobile Search User Tapped") },
            { context: Context, s: String -> AnalyticsHelper.sendTrack(context, "Mobile Search User Long Pressed") })
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder as UserItemVH
        // An item that is neither User nor SearchHitUsers is left unbound.
        when(val item = searchItems[position]) {
            is User -> {
                holder.bindUserItem(item, query)
            }
            is SearchHitUsers -> {
                holder.bindElasticHit(item, query)

            }
        }
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder? {
        return ViewMoreFooterVH(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        holder as ViewMoreFooterVH
        // The footer shows only when capped and more than five items exist. It toggles contentView
        // rather than itemView.
        if (searchItems.size > 5 && capped) {
            holder.contentView.visibility = View.VISIBLE
            holder.bindItem("View All People", capped)
            if (searchItems.size > 5) {
                holder.itemView.singleClick {
                    it?.let {
                        val searchParams = Bundle().apply {
                            // The full list goes to the next screen, not only the five rows shown.
                            putSerializable("search_items", searchItems)
                            putSerializable("search_type", SearchType.USER)
                            putString("search_query", query)
                        }
                        Navigation.findNavController(it).navigate(R.id.action_beldaraCompanySearchFragment_to_beldaraSearchAllResults, searchParams)

                    }
                }
            }
        } else {
            // The footer is hidden when nothing was cut off, such as with five or fewer items or
            // an uncapped section.
            holder.contentView.visibility = View.GONE
        }
    }

}
