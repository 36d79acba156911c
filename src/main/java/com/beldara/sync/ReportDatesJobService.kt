/*
 * Job that finds the signed-in user's graph node, collects the data ids of the User nodes linked
 * to it by "reports_to", and posts a notification for each such user whose birthday or work
 * anniversary is today. onStartJob does the work in a coroutine and calls jobFinished when it is
 * done. After each notification, stamp writes the time into birthday_notified or
 * anniversary_notified through the content provider. Comparing that stamp with today keeps a
 * second run on the same day from repeating the notice.
 */
package com.beldara.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.GraphHelper
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.sdk.providers.BeldaraContentProvider
import com.beldara.utils.UIUtils
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Scheduled by UIUtils.scheduleJob: notifies about today's birthdays and work anniversaries of
 * the signed-in user's direct reports, once a day per person. Tapping a notification opens
 * BeldaraMainActivity with the person's "user_id", which shows the profile.
 */
class ReportDatesJobService : JobService() {

    /**
     * Returning true tells the system the work goes on after this method returns; the coroutine
     * reports the end itself.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        GlobalScope.launch {
            if (UIUtils.getIsNotifyEnabled()) notifyReportDates()
            // Called whether or not notifications are enabled, and false asks for no reschedule.
            jobFinished(params, false)
        }
        return true
    }

    /**
     * false: a job stopped by the system is not rescheduled.
     */
    override fun onStopJob(params: JobParameters?): Boolean = false

    private fun notifyReportDates() {
        val graphHelper = GraphHelper()
        // With no graph node for the current user there are no reports to check, so nothing is
        // posted.
        val me = graphHelper.getReportsToGraphFromDataID(PrefsUtils.getCurrentUserID()) ?: return
        // Holds data_id strings, so user ids are turned into strings before they are matched
        // against it.
        val reports = graphHelper.getAll("parent_id=? AND predicate=? AND type=?", arrayOf(me.id.toString(), "reports_to", "User"))
            ?.map { it.data_id } ?: return
        val today = Date()
        val userHelper = UserHelper()
        userHelper.usersWithBirthdaysOnDate(today)?.filter { reports.contains(it.id.toString()) }?.forEach {
            // A null stamp, or a stamp from another day, lets the notice through; a stamp from
            // today suppresses it.
            if (it.birthday_notified == null || !DateUtils.isSameDay(it.birthday_notified, today)) {
                notify(it, "Today is ${it.name}'s birthday")
                stamp(it, "birthday_notified", today)
            }
        }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        userHelper.usersWithAnniversaryOnDate(today)?.filter { reports.contains(it.id.toString()) }?.forEach {
            // Current year minus the first four characters of start_date; someone who started this
            // year gets 0 and is skipped by the check below.
            val years = year - it.start_date.substring(0, 4).toInt()
            if (years > 0 && (it.anniversary_notified == null || !DateUtils.isSameDay(it.anniversary_notified, today))) {
                // The "anniversary" tag keeps this notification apart from the birthday one, which
                // uses the same user id but a null tag.
                notify(it, "Today is ${it.name}'s work anniversary: $years year" + (if (years > 1) "s" else ""), "anniversary")
                stamp(it, "anniversary_notified", today)
            }
        }
    }

    private fun notify(user: User, text: String, tag: String? = null) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists with this id does no harm, so it is done before
        // every notification.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Your reports' dates", NotificationManager.IMPORTANCE_DEFAULT))
        val open = Intent().setClassName(this, "com.beldara.ui.navigation.BeldaraMainActivity").putExtra("user_id", user.id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The user id as request code gives one PendingIntent per person; FLAG_UPDATE_CURRENT
        // refreshes its extras.
        val pending = PendingIntent.getActivity(this, user.id.toInt(), open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = android.app.Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(text)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // Tag plus id identify the notification, so a repeat for the same person and kind replaces
        // the earlier one.
        manager.notify(tag, user.id.toInt(), notification)
    }

    private fun stamp(user: User, column: String, date: Date) {
        val values = ContentValues()
        // Stores epoch milliseconds in the named column of the row whose _id is the user's id.
        values.put(column, date.time)
        contentResolver.update(BeldaraContentProvider.User.CONTENT_URI, values, "_id=?", arrayOf(user.id.toString()))
    }

    companion object {
        private const val CHANNEL_ID = "report_dates"
    }
}
