/*
 * Holds one section of the calendar drill-down list: a title, a date, a user count and the users
 * loaded for it. When it is built, the list type picks one UserHelper query, and the result is
 * stored as sectionData. If the query yields null, an empty list is used instead. Equality
 * compares the title, date, count and loaded users.
 */
package com.beldara.ui.modules.calendarUserList

import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.calendar.CalendarPresenter
import java.util.Date

class CalendarUserListEntity(var sectionTitle: String = "", var date: Date, val listType: CalendarPresenter.CalendarViewSections, var count: Int) {

    private var userHelper = UserHelper()
    var sectionData: ArrayList<User>

    init {
        sectionData = when(listType){
            CalendarPresenter.CalendarViewSections.NewHires -> {
                userHelper.newHiresInMonthFromDateAndAfterDayOfMonth(date)
            }
            CalendarPresenter.CalendarViewSections.Anniversaries -> {
                userHelper.usersWithAnniversaryInMonthOfDateAndAfterDayOfMonth(date)
            }
            CalendarPresenter.CalendarViewSections.Birthdays -> {
                userHelper.usersWithBirthdaysInMonthOfDateAndAfterDayOfMonth(date)
            }
            else -> {
                // Any list type other than NewHires, Anniversaries or Birthdays makes construction
                // fail, so callers must pass only those three.
                throw IllegalStateException("$listType not defined")
            }
        } ?: arrayListOf()
    }

    override fun hashCode(): Int {
        // Sums the fields that equals compares but uses only the list size, so equal entities
        // always get equal hashes.
        return sectionTitle.hashCode() + date.hashCode() + count + sectionData.size
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CalendarUserListEntity

        if (sectionTitle != other.sectionTitle) return false
        if (date != other.date) return false
        if (count != other.count) return false
        if (sectionData != other.sectionData) return false

        return true
    }

}
