/*
 * Supplies a header, up to three status rows and an optional footer for a sectioned RecyclerView
 * on the calendar screen. getContentItemsTotal caps the row count, and the footer derives its
 * "View N More" label from that same cap. Tapping the header or the footer logs an analytics event
 * and navigates to the status list, passing the selected date as a parcelable argument. The header
 * tap also runs clickHandler first.
 */
package com.beldara.ui.modules.calendar.sections

import android.os.Bundle
import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R
import com.beldara.sdk.api.models.Status
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.StatusItemVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.singleClick
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.segment.analytics.Properties
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * selectedDate defaults to today, and one clickHandler is shared by the header and every status
 * row.
 */
class CalendarStatusListSection(
    private val statuses: ArrayList<Status>,
    private val selectedDate: CalendarDay? = CalendarDay.today(),
    private val clickHandler: (() -> Unit)? = null
) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.list_item_status)
            .headerResourceId(R.layout.calendar_section_header_view)
            .footerResourceId(R.layout.row_calendar_view_footer)
            .build()
    ) {
    // At most three statuses are shown; the footer links to the rest.
    override fun getContentItemsTotal(): Int {
        if(statuses.size>3){
            return 3
        }
            return statuses.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return StatusItemVH(view, clickHandler)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because getItemViewHolder only ever creates StatusItemVH.
        val vh = holder as StatusItemVH
        if (statuses.size > 0) {
            // position is below the capped count, so only the first three statuses are ever read
            // here.
            val item = statuses[position]
            vh.bindStatus(item.id)
        } else {
            vh.showSkeleton()
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        if (holder is SectionHeaderVH) {
            holder.bindItem("Status")
            val ivChevron = holder.itemView.findViewById<IconImageView>(R.id.iv_chevron)
            ivChevron.setIcon(PBIcons.caret_right)
            holder.itemView.singleClick {
                it?.let {
                    clickHandler?.invoke()
                    val properties = Properties().apply {
                        putValue("action", "single_tap")
                        putValue("widget", "list_header")
                        putValue("destination", "Out of office List Screen")
                    }
                    AnalyticsHelper.sendTrack(it.context, "Calendar Screen", properties)
                    val params = Bundle()
                    // Because selectedDate is nullable, a missing selection is passed on as a null
                    // argument.
                    params.putParcelable("selected_date", selectedDate)
                    Navigation.findNavController(it)
                        .navigate(R.id.action_calendarView_to_statusListView, params)
                }
            }
        }
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewMoreFooterVH(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        val vh = holder as ViewMoreFooterVH
        // For example, with 5 statuses the count is 3, so diff is 2 and the footer reads "View 2
        // More". With 3 or fewer statuses, diff is 0 and the footer is hidden.
        val diff = statuses.size - contentItemsTotal
        if (diff > 0) {
            vh.contentView.visibility = View.VISIBLE
            vh.bindItem("View $diff More", true)
            // Unlike the header tap, this one does not call clickHandler.
            vh.contentView.singleClick {
                it?.let {
                    val properties = Properties().apply {
                        putValue("action", "single_tap")
                        putValue("widget", "view_more_statuses")
                        putValue("destination", "Out of office List Screen")
                    }
                    AnalyticsHelper.sendTrack(it.context, "Calendar Screen", properties)
                    val params = Bundle()
                    params.putParcelable("selected_date", selectedDate)
                    Navigation.findNavController(it)
                        .navigate(R.id.action_calendarView_to_statusListView, params)
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden footer takes no space below the rows.
            vh.contentView.visibility = View.GONE
        }

    }
}
