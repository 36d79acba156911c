/*
 * Loads calendar data for a picked day from local helpers and passes each result to the presenter,
 * turning a null result into an empty list. Every fetch first turns the CalendarDay into a Date at
 * the start of that day. Statuses also trigger a server request for the whole day, and
 * latestStatusDate makes sure only a reply for the most recently picked day causes another
 * database read.
 */
package com.beldara.ui.modules.calendar

import com.android.volley.Response
import com.beldara.BeldaraApplication
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.api.helpers.StatusHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.prolificinteractive.materialcalendarview.CalendarDay
import khronos.beginningOfDay
import org.threeten.bp.OffsetTime
import java.util.Date

class CalendarInteractor(private val presenter: CalendarPresenter) : CalendarInterfaces.PresenterToInteractor {

    private val userHelper = UserHelper()
    private val statusHelper = StatusHelper()
    /**
     * Day of the latest fetchAllStatusesForDate call; a reply for an earlier day no longer matches
     * it and is ignored.
     */
    private var latestStatusDate: Date? = null

    override fun fetchUsersWithBirthdaysOnDate(date: CalendarDay) {
        // The day is joined with the current local time and offset, turned into epoch milliseconds
        // and cut back by beginningOfDay; picking 5 March at 14:30 gives a Date at the start of 5
        // March.
        val date = Date(date.date.atTime(OffsetTime.now()).toInstant().toEpochMilli()).beginningOfDay
        val birthdaysOnDate = userHelper.usersWithBirthdaysOnDate(date)
        presenter.usersWithBirthdaysFetched(birthdaysOnDate ?: arrayListOf())
    }

    override fun fetchUsersWithAnniversariesOnDate(date: CalendarDay) {
        val date = Date(date.date.atTime(OffsetTime.now()).toInstant().toEpochMilli()).beginningOfDay
        val anniversariesOnDate = userHelper.usersWithAnniversaryOnDate(date)
        presenter.usersWithAnniversariesFetched(anniversariesOnDate ?: arrayListOf())
    }

    override fun fetchNewHiresWhoStartOnDate(date: CalendarDay) {
        val date = Date(date.date.atTime(OffsetTime.now()).toInstant().toEpochMilli()).beginningOfDay
        val usersWithStartDateOnGiven = userHelper.usersWithStartDateOn(date)
        presenter.newHiresFetched(usersWithStartDateOnGiven ?: arrayListOf())
    }

    override fun fetchAllStatusesForDate(date: CalendarDay) {
        val dateTime = Date(date.date.atTime(OffsetTime.now()).toInstant().toEpochMilli()).beginningOfDay
        // These bounds are used only for the server query; dateTime itself drives the database
        // read and the latestStatusDate check.
        val beginningOfDay = DateUtils.beginningOfDay(dateTime)
        val endOfDay = DateUtils.endOfDay(dateTime)
        latestStatusDate = dateTime

        // The server is queried for the whole day. On success for the latest picked day the
        // database is read again, so the presenter gets a second statusesFetched. On failure only
        // the message is logged.
        BeldaraApplication.get().api.getStatuses(DateUtils.stringFromDate(beginningOfDay),
                DateUtils.stringFromDate(endOfDay), Response.Listener { response ->
            if (dateTime == latestStatusDate) fetchStatusFromDB(dateTime)
        }, Response.ErrorListener { error ->
            error.message?.let { PBLogger.d(it) }
        })
        // The stored statuses are sent without waiting on the server's listeners.
        fetchStatusFromDB(dateTime)
    }

    private fun fetchStatusFromDB(date: Date) {
        // A null result from the helper reaches the presenter as an empty list.
        presenter.statusesFetched(statusHelper.getAllStatusFromDate(date) ?: arrayListOf())
    }
}
