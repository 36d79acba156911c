package com.beldara.ui.modules.recognition

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.sdk.api.models.Recognition
import com.beldara.ui.sharedVH.SectionHeaderVH

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * <h1>[RecognitionSection]</h1>
 * <p>
 * Section for recognitions
 *
 * @param items the list of Recognition
 * @param inDashboard check if the section is in the dashboard
 * @param inUserProfile check if the section is in the user profile
 * @see <a href="https://github.com/luizgrp/SectionedRecyclerViewAdapter">SectionedRecyclerViewAdapter</a>
 */
class RecognitionSection(val items: ArrayList<Recognition>,
                         private val inDashboard:Boolean = false,
                         private val inUserProfile:Boolean = false) : Section(SectionParameters.builder()
    .itemResourceId(if(inDashboard) R.layout.row_dashboard_recognition else R.layout.row_recognition)
    .emptyResourceId(R.layout.row_dashboard_recognition_empty_state)
    .headerResourceId(R.layout.dashboard_section_header_view)
    .build()) {

    /**
     * <p>Returns the Total length, switching to the empty state when there are no items</p>
     * @return Int
     */
    override fun getContentItemsTotal(): Int {
        // An empty list switches the section to the empty layout in both dashboard and list use.
        // This method only sets EMPTY and never sets another state, so the state stays empty if
        // items are added later.
        if(items.isEmpty()) setState(State.EMPTY)
        return  items.size
    }

    /**
     * <p>Bind the data to the viewHolder</p>
     * @param holder The adapter's ViewHolder for the provided position.
     * @param position The current position of the item in the adapter's data set.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are skipped without error, so the row keeps whatever it last
        // showed.
        if(holder is RecognitionItemVH){
            val rvh: RecognitionItemVH = holder
            // The position is used directly as an index into items, so it must stay below
            // getContentItemsTotal.
            val item = items[position]
            rvh.bindItem(item, inDashboard, inUserProfile)
        }
    }

    /**
     * <p>Bind the data to the viewHolder</p>
     * @param holder The adapter's ViewHolder for the empty state.
     */
    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder) {
        if(holder is RecognitionEmptyStateVH){
            val rvh: RecognitionEmptyStateVH = holder
            rvh.bindItem()
        }
    }

    /**
     * <p>Pass the layout to the viewholder</p>
     * @param view View with layout's id
     */
    override fun getEmptyViewHolder(view: View): RecyclerView.ViewHolder = RecognitionEmptyStateVH(view)

    /**
     * <p>Pass the layout to the viewholder</p>
     * @param view View with layout's id
     */
    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = RecognitionItemVH(view)

    /**
     * <p>Pass the data to the header viewHolder</p>
     * @param holder The adapter's ViewHolder for the header.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // This throws ClassCastException unless the header holder is a SectionHeaderVH.
        // getHeaderViewHolder below always creates one.
        holder as SectionHeaderVH
        // The count passed is one less than the list size. For example, 5 recognitions give 4, and
        // an empty list gives -1.
        holder.bindItem("Applause", items.size -1)
    }

    /**
     * <p>Pass the layout to the  header viewholder</p>
     * @param view View with layout's id
     */
    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = SectionHeaderVH(view)
}
