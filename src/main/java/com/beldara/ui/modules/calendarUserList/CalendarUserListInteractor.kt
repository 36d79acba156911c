/*
 * Builds the drill-down sections for one list type and hands them to the presenter through
 * fetchedResults before returning. For each checked date it asks UserHelper for a count. Only when
 * that count is positive does it wrap a CalendarUserListEntity in a CalendarUserListSection. That
 * entity then loads its own users.
 */
package com.beldara.ui.modules.calendarUserList

import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.ui.modules.calendar.CalendarPresenter
import com.beldara.ui.modules.calendarUserList.CalendarUserListInterfaces.PresenterToInteractor
import com.beldara.ui.modules.calendarUserList.Sections.CalendarUserListSection
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import java.util.Date
import khronos.Duration
import khronos.beginningOfMonth
import khronos.plus
import khronos.toString

class CalendarUserListInteractor(private val presenter: CalendarUserListPresenter): PresenterToInteractor {

    private val userHelper = UserHelper()

    override fun fetchSections(startDate: Date, listType: CalendarPresenter.CalendarViewSections) {
        val sections = ArrayList<Section>()
        // The range is inclusive, so thirteen dates are checked: the start date and twelve later
        // ones.
        for (i in 0..12) {
            // For i = 0 the start date is kept with its own day. For each later i, the start date
            // is shifted by Duration(2, i) and moved to the beginning of that month.
            val date = if (i == 0) startDate else ((startDate + Duration(2, i)).beginningOfMonth)
            val title = date.toString("MMMM y")
            // The count uses the same query family as the entity for the same list type; any other
            // type throws.
            val count = when(listType){
                CalendarPresenter.CalendarViewSections.NewHires -> {
                    userHelper.countOfNewHiresInMonthFromDateAndAfterDayOfMonth(date)
                }
                CalendarPresenter.CalendarViewSections.Anniversaries -> {
                    userHelper.countOfUsersWithAnniversaryInMonthOfDateAndAfterDayOfMonth(date)
                }
                CalendarPresenter.CalendarViewSections.Birthdays -> {
                    userHelper.countOfUsersWithBirthdaysInMonthOfDateAndAfterDayOfMonth(date)
                }
                else -> throw IllegalStateException("$listType is not defined")
            }
            // Dates with a zero count are skipped, so fewer than thirteen sections, or none, may
            // be sent on. An empty list is still delivered.
            if(count > 0) {
                val sectData = CalendarUserListEntity(title, date, listType, count)
                val section = CalendarUserListSection(sectData)
                sections.add(section)
            }
        }
        this.presenter.fetchedResults(sections)
    }

}
