/*
 * Lists who leads a group as a headed section with one user row. The header view is inflated here
 * and titled from a string resource with its top border hidden. The single row is a UserItemVH
 * bound to the given graph, with the tap and long-press handlers passed straight through to it.
 */
package com.beldara.ui.modules.group.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.org.Graph
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.UserItemVH
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class GroupLedBySection(val graph: Graph,
                        private val clickHandler: (Context, String) -> Unit,
                        private val longClickHandler: (Context, String) -> Unit
) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.user_view)
            .headerViewWillBeProvided()
            .build()
    ) {
    /**
     * Exactly one user row, for the one graph passed in.
     */
    override fun getContentItemsTotal(): Int = 1

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    /**
     * Because the parameters declare headerViewWillBeProvided, the library asks this method for
     * the header view instead of inflating a resource id. Passing false for attachToRoot leaves
     * adding the view to the RecyclerView.
     */
    override fun getHeaderView(parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(parent?.context)
        return inflater.inflate(R.layout.section_header_view, parent, false)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        // Both handlers take a Context and a String and are only forwarded here; UserItemVH
        // decides when they run and what it passes.
        return UserItemVH(view, clickHandler, longClickHandler)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is SectionHeaderVH -> {
                holder.bindItem(holder.itemView.context.getString(R.string.group_led_by_section_title))
                val border = holder.itemView.findViewById<FrameLayout>(R.id.topBorder)
                // Hiding the top border means the header opens without a divider line above it.
                border.visibility = View.GONE
            }
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserItemVH -> {
                holder.bindGraph(graph)
            }
        }
    }
}
