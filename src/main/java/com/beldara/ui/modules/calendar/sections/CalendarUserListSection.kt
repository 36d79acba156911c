/*
 * Builds one block of a sectioned RecyclerView for a single calendar category. It shows at most
 * three users under a titled header, with a footer that offers the rest as "View N More". Taps on
 * rows, the header or the footer each send a "Calendar Screen" analytics track event. Header and
 * footer taps also open the full user list, passing the selected day and the section type as
 * navigation arguments. In the anniversaries section, each row also shows how many years have
 * passed from the user's start date to the selected day's year.
 */
package com.beldara.ui.modules.calendar.sections

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.calendar.CalendarPresenter.CalendarViewSections
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.UserItemVH
import com.beldara.ui.sharedVH.ViewMoreFooterVH
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.extensions.safeLet
import com.beldara.utils.extensions.singleClick
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.segment.analytics.Properties

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import khronos.getBeginningOfDay

import org.threeten.bp.OffsetTime

class CalendarUserListSection(
        private val users: ArrayList<User>,
        private val selectedDate: CalendarDay? = CalendarDay.today(),
        private var calenderViewSection: CalendarViewSections,
        val clickHandler: (() -> Unit)? = null
) : Section(
        SectionParameters.builder()
        .itemResourceId(R.layout.user_view)
        .headerResourceId(R.layout.calendar_section_header_view)
        .footerResourceId(R.layout.row_calendar_view_footer)
        .build()) {

    /**
     * The footer relies on this cap, so with 5 users, 3 rows are shown and the footer reads "View
     * 2 More".
     */
    override fun getContentItemsTotal(): Int {
        // create a maximum of 3 user items to be viewed in the user list
        return Math.min(users.size, 3)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        // Both callbacks ignore their string argument and invoke clickHandler. The tap callback
        // sends action "single_tap" and the long-press callback sends "long_press", each with the
        // destination screen for the current section.
        return UserItemVH(view, { context: Context, _: String ->
            val props = Properties()
            props.putValue("action", "single_tap")
            props.putValue("widget", "user_list_item")
            props.putValue("destination", getDestinationScreeName())
            AnalyticsHelper.sendTrack(context, "Calendar Screen", props)
            this.clickHandler?.invoke()
        }, { context, _ ->
            val props = Properties()
            props.putValue("action", "long_press")
            props.putValue("widget", "user_list_item")
            props.putValue("destination", getDestinationScreeName())
            this.clickHandler?.invoke()
            AnalyticsHelper.sendTrack(context, "Calendar Screen", props)
        })
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as UserItemVH).apply {
            // Position only runs below getContentItemsTotal(), so it stays inside the list and
            // never exceeds index 2.
            val user = users.get(position)
            bindUser(user, false)

            val tvAnniversaryYears = itemView.findViewById<AppCompatTextView>(R.id.tvField3)
            // Hiding first keeps a recycled row from showing years in other sections. It is shown
            // again only when both the start date and the selected day are non-null.
            tvAnniversaryYears.visibility = View.GONE
            if(calenderViewSection == CalendarViewSections.Anniversaries) {

                safeLet(user.start_date_time, selectedDate) {
                    dob, selectedDay ->

                    itemView.findViewById<AppCompatTextView>(R.id.tvField3).visibility = View.VISIBLE

                    // Get the Anniversary Year
                    val startCal = GregorianCalendar.getInstance().apply { time = dob }

                    // Get the Selected Date
                    val yearDiffCal = GregorianCalendar.getInstance().apply {
                        // Turns the selected CalendarDay into a java.util.Date at the start of
                        // that day, so the calendar can read its year.
                        time = Date(selectedDay.date.atTime(OffsetTime.now()).toInstant().toEpochMilli()).getBeginningOfDay()
                    }
                    // Get the Selected Anniversary Year
                    val selectedAnniversaryYear = yearDiffCal.get(Calendar.YEAR)

                    // The calendar is moved to the start date with the selected year, but only
                    // selectedAnniversaryYear is read afterwards.
                    yearDiffCal.time = dob
                    yearDiffCal.set(Calendar.YEAR, selectedAnniversaryYear)

                    // Counts whole calendar years and ignores month and day, so a start year five
                    // below the selected year gives 5 whatever the months are.
                    val years = selectedAnniversaryYear - startCal.get(Calendar.YEAR)

                    // Only exactly 1 gets the singular "Year"; 0 or negative counts print "Years".
                    itemView.findViewById<AppCompatTextView>(R.id.tvField3).text = String.format("$years ${ if (years == 1) "Year" else "Years"}")
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    private fun getDestinationScreeName(): String {
        // Supplies the analytics destination for rows, the header and the footer. Any section
        // other than these three throws an Error when a click is handled.
        return when (calenderViewSection) {
            CalendarViewSections.Birthdays -> "Birthdays List Screen"
            CalendarViewSections.NewHires -> "New Hires List Screen"
            CalendarViewSections.Anniversaries -> "Work Anniversaries List Screen"
            else -> throw Error("$calenderViewSection is not a valid option")
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as? SectionHeaderVH)?.apply {
            // The header shows the section's title with a right caret as a hint that it opens a
            // list.
            bindItem(calenderViewSection.title())
            itemView.findViewById<IconImageView>(R.id.iv_chevron).setIcon(PBIcons.caret_right)

            // clickHandler runs before tracking and navigation. The bundle keys "selected_date"
            // and "list_type" are the arguments that the destination reads.
            itemView.singleClick {
                it?.let {
                    clickHandler?.invoke()
                    val props = Properties()
                    props.putValue("action", "single_tap")
                    props.putValue("widget", "list_header")
                    props.putValue("destination", getDestinationScreeName())
                    AnalyticsHelper.sendTrack(it.context, "Calendar Screen", props)
                    val args = Bundle().apply {
                        putParcelable("selected_date", selectedDate)
                        putSerializable("list_type", calenderViewSection)
                    }
                    Navigation.findNavController(itemView).navigate(R.id.action_calendarView_to_calendarUserListView, args)
                }
            }
        }
    }

    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewMoreFooterVH(view)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as ViewMoreFooterVH).apply {
            // Number of users not shown as rows, for example 7 users leave 4.
            val count = users.size - getContentItemsTotal()
            if(count > 0){
                contentView.visibility = View.VISIBLE
                bindItem("View $count More", true)
                contentView.singleClick {
                    it?.let {
                        val props = Properties()
                        props.putValue("action", "single_tap")
                        // Picks a widget name per section; any other section sends the event with
                        // no widget value.
                        when(calenderViewSection) {
                            CalendarViewSections.Birthdays -> {
                                props.putValue("widget", "view_more_birthdays")
                            }
                            CalendarViewSections.NewHires -> {
                                props.putValue("widget", "view_more_new_hires")
                            }
                            CalendarViewSections.Anniversaries -> {
                                props.putValue("widget", "view_more_anniversaries")
                            }
                            CalendarViewSections.OutOfOffice -> {
                                props.putValue("widget", "view_more_statuses")
                            }
                            else -> {
                            }
                        }
                        props.putValue("destination", getDestinationScreeName())
                        AnalyticsHelper.sendTrack(it.context, "Calendar Screen", props)
                        val args = Bundle().apply {
                            putParcelable("selected_date", selectedDate)
                            putSerializable("list_type", calenderViewSection)
                        }
                        // Navigates from the tapped footer view with the same arguments as the
                        // header.
                        Navigation.findNavController(it).navigate(R.id.action_calendarView_to_calendarUserListView, args)
                    }
                }
            } else {
                // When every user fits in the three rows, the footer is hidden, so there is no
                // "View 0 More".
                contentView.visibility = View.GONE
            }
        }

    }
}
