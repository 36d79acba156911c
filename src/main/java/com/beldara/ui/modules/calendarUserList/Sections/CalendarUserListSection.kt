/*
 * Supplies one section of a sectioned RecyclerView: a header plus one row per user held in a
 * CalendarUserListEntity. The header shows the entity's title, restyled with a larger font and
 * fixed colors. Each row binds its user through UserItemVH, then fills a third text field based on
 * the list type: a start date for new hires, a birthday in the shown year, or an anniversary date
 * with a count of years. Tap and long-press callbacks send an analytics track that names the list
 * screen. Two sections are equal when their entities are equal, and hashCode matches that rule.
 */
package com.beldara.ui.modules.calendarUserList.Sections

import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.calendar.CalendarPresenter
import com.beldara.ui.modules.calendarUserList.CalendarUserListEntity
import com.beldara.ui.sharedVH.SectionHeaderVH
import com.beldara.ui.sharedVH.UserItemVH
import com.beldara.utils.AnalyticsHelper
import com.segment.analytics.Properties
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import java.util.Calendar
import java.util.GregorianCalendar
import khronos.Dates
import khronos.toString
import kotlinx.android.synthetic.main.calendar_section_header_view.view.*
import kotlinx.android.synthetic.main.user_view.view.*

class CalendarUserListSection(private val calendarUserListEntity: CalendarUserListEntity) :
        Section(SectionParameters.builder()
                .itemResourceId(R.layout.user_view)
                .headerResourceId(R.layout.calendar_section_header_view)
                .build()) {

    // The row count comes from the entity's count rather than from sectionData's size, so the two
    // must agree or the lookup in onBindItemViewHolder can go out of range.
    override fun getContentItemsTotal(): Int {
        return calendarUserListEntity.count
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as UserItemVH) {
            val theUser = calendarUserListEntity.sectionData[position]
            bindUser(theUser, false)

            // Rows are recycled, so the field is hidden first; only a branch that produces text
            // makes it visible again, and a branch that yields null leaves it hidden and empty.
            itemView.tvField3.visibility = View.GONE
            @Suppress("NON_EXHAUSTIVE_WHEN", "UnnecessaryVariable", "NAME_SHADOWING")
            itemView.tvField3.text = when (calendarUserListEntity.listType) {
                // Each branch returns the text for tvField3; any list type other than these three
                // throws IllegalStateException while the row is being bound.
                CalendarPresenter.CalendarViewSections.NewHires -> {

                    // Unlike the anniversary branch, this one has no null check before formatting
                    // the start date.
                    val joinDate = theUser.start_date_time

                    this.itemView.tvField3.visibility = View.VISIBLE
                    "${joinDate.toString("EEEE, MMM. d")}"
                }
                CalendarPresenter.CalendarViewSections.Birthdays -> {
                    if (theUser.birth_date != null) {

                        // The year is taken from the entity's date, not from today, so birthdays
                        // are shown as they fall in the year being viewed.
                        val cal = GregorianCalendar.getInstance()
                        cal.time = calendarUserListEntity.date
                        val calYear = cal.get(Calendar.YEAR)
                        // One is added to birth_date_month before it goes to Dates.of, so a stored
                        // month of 0 is passed as 1.
                        this.itemView.tvField3.visibility = View.VISIBLE
                        "${Dates.of(calYear, theUser.birth_date_month + 1, theUser.birth_date_day)
                                .toString("EEEE, MMM. d")}"
                    } else {
                        null
                    }
                }
                CalendarPresenter.CalendarViewSections.Anniversaries -> {
                    val anniversary = theUser.start_date_time

                    if (anniversary != null) {

                        // This calendar keeps the real start date and supplies the hire year; the
                        // second calendar below gets the shown year instead.
                        val anniversaryCal = GregorianCalendar.getInstance()
                        anniversaryCal.time = anniversary

                        // Move the start date into the year being shown
                        val cal = GregorianCalendar.getInstance()
                        cal.time = calendarUserListEntity.date
                        val realCalendartYear = cal.get(Calendar.YEAR)
                        cal.time = anniversary
                        // Setting only the year keeps the month and day. With the default lenient
                        // calendar, a February 29 start moved into a non-leap year rolls over to
                        // March 1.
                        cal.set(Calendar.YEAR, realCalendartYear)
                        val anniversaryDay = cal.time
                        val anniversaryYear = anniversaryCal.get(Calendar.YEAR)
                        // The count is the difference in years only. A start in 2015 viewed in
                        // 2020 gives 5 and the text "Years"; a value of exactly 1 gives "Year",
                        // and the start year itself gives 0.
                        val workTime = realCalendartYear - anniversaryYear
                        this.itemView.tvField3.visibility = View.VISIBLE
                        "${anniversaryDay.toString("EEEE, MMM. d")} \u2022 $workTime ${if (workTime == 1) "Year" else "Years"}"
                    } else {
                        null
                    }
                }
                else -> null ?: throw IllegalStateException("${calendarUserListEntity.listType} not defined")
            }
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return UserItemVH(
                view,
                { context, _ ->

                    val trackProperties = Properties()
                    // Both callbacks build the same properties except for the action value; the
                    // screen name passed to sendTrack is chosen by the list type.
                    trackProperties.putValue("action", "single_tap")
                    trackProperties.putValue("widget", "user_list_item")
                    trackProperties.putValue("destination", "Profile Screen")

                    // Any list type other than NewHires or Birthdays is reported as the
                    // anniversaries screen.
                    when (calendarUserListEntity.listType) {
                        CalendarPresenter.CalendarViewSections.NewHires -> {
                            AnalyticsHelper.sendTrack(context, "New Hires List Screen", trackProperties)
                        }
                        CalendarPresenter.CalendarViewSections.Birthdays -> {
                            AnalyticsHelper.sendTrack(context, "Birthdays List Screen", trackProperties)
                        }
                        else -> {
                            AnalyticsHelper.sendTrack(context, "Work Anniversaries List Screen", trackProperties)
                        }
                    }
                },
                { context, _ ->

                    val trackProperties = Properties()
                    // The long-press track differs from the tap track only in this action value.
                    trackProperties.putValue("action", "long_press")
                    trackProperties.putValue("widget", "user_list_item")
                    trackProperties.putValue("destination", "Profile Screen")

                    when (calendarUserListEntity.listType) {
                        CalendarPresenter.CalendarViewSections.NewHires -> {
                            AnalyticsHelper.sendTrack(context, "New Hires List Screen", trackProperties)
                        }
                        CalendarPresenter.CalendarViewSections.Birthdays -> {
                            AnalyticsHelper.sendTrack(context, "Birthdays List Screen", trackProperties)
                        }
                        else -> {
                            AnalyticsHelper.sendTrack(context, "Work Anniversaries List Screen", trackProperties)
                        }
                    }
                })
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // Only SectionHeaderVH holders are bound and restyled; any other holder is left untouched.
        if (holder is SectionHeaderVH) {
            holder.bindItem(calendarUserListEntity.sectionTitle)
            // The size is given in scaled pixels, so it follows the user's font-size setting.
            holder.itemView.tvHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            holder.itemView.tvHeaderTitle.setTextColor(holder.itemView.context.getColor(R.color.beldaraTextLight))
            holder.itemView.setBackgroundColor(holder.itemView.resources.getColor(R.color.beldaraGrayDashboardNav, null))
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionHeaderVH(view)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass never equals a plain section.
        if (javaClass != other?.javaClass) return false

        other as CalendarUserListSection

        // Equality rests only on the entity, the same value hashCode uses, so equal sections
        // always hash alike.
        if (calendarUserListEntity != other.calendarUserListEntity) return false

        return true
    }

    override fun hashCode(): Int {
        return calendarUserListEntity.hashCode()
    }
}
