/*
 * Shows the group results for a query as one section of a sectioned RecyclerView adapter. When
 * capped, it shows at most five rows. A footer appears only when rows are hidden, and tapping it
 * navigates to the all-results screen. The tap hands that screen the full item list, the GROUP
 * type and the query in a Bundle. The section keeps no state beyond its constructor arguments.
 */
package com.beldara.ui.modules.search.sections

import android.os.Bundle
import android.view.View

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.ui.modules.search.model.SearchType
import com.beldara.ui.modules.search.vh.SearchGroupVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.extensions.singleClick

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class GroupSearchSection(val searchItems: ArrayList<Any>,
                         val query: String,
                         val capped: Boolean = true) :
    StatelessSection(SectionParameters.builder()
        .itemResourceId(R.layout.row_dashboard_group_search)
        .footerResourceId(R.layout.row_dashboard_search_footer)
        .build()) {
        override fun getContentItemsTotal(): Int {
            // For example, 8 items give 5 rows when capped, while an uncapped section shows all 8.
            return if (searchItems.size > 5 && capped) {
                5
            } else {
                searchItems.size
            }
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
            return SearchGroupVH(view)
        }

        /**
         * Every row is bound with the query. The cast holds because getItemViewHolder only makes
         * SearchGroupVH.
         */
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as SearchGroupVH).bindItem(searchItems[position], query)
        }

        override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder? {
            return ViewMoreFooterVH(view)
        }

        override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
            // This is the same test as in getContentItemsTotal, so the footer shows exactly when
            // items were cut off.
            if (searchItems.size > 5 && capped) {
                (holder as ViewMoreFooterVH).itemView.visibility = View.VISIBLE
                holder.bindItem("View All Groups",capped)
                holder.itemView.singleClick {
                    val searchParams = Bundle().apply {
                        // The whole list is sent, not just the five rows shown, so the next screen
                        // can show every result.
                        putSerializable("search_items", searchItems)
                        putSerializable("search_type", SearchType.GROUP)
                        putString("search_query", query)
                    }
                    Navigation.findNavController(it!!).navigate(R.id.action_beldaraCompanySearchFragment_to_beldaraSearchAllResults, searchParams)
                }
            } else {
                // Visibility is set in both branches, so each bind reflects the current list.
                holder?.itemView?.visibility = View.GONE
            }
        }
    }
