/*
 * Stores Status records under the Status content URI and answers date-range queries over them.
 * Each write puts the raw starts_at and ends_at strings plus their millisecond values in
 * starts_at_time and ends_at_time. Every query filters and sorts on those numeric columns. Day
 * queries take their bounds from khronos beginningOfDay and endOfDay. The today, tomorrow and
 * per-user-today queries return statuses that overlap the day, while getStatus and
 * getStatusForUser return only statuses lying wholly inside the given range. Deletions are sent as
 * batches with one delete operation per id.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor

import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.SQLQueries
import com.beldara.sdk.api.models.Status
import com.beldara.sdk.providers.BeldaraContentProvider

import java.util.Date

import khronos.Dates
import khronos.beginningOfDay
import khronos.endOfDay

class StatusHelper : BaseModelHelper<Status>(
    BeldaraContentProvider.Status.CONTENT_URI,
    "_id",
    "Status",
    Status::class.java
) {
    /**
     * Orders results by start time, earliest first, with ties broken by end time.
     */
    private val sortOrder = "starts_at_time, ends_at_time"

    override fun getObjectID(obj: Status): String {
        return obj.id.toString()
    }

    override fun createContentValues(obj: Status): ContentValues {
        val values = ContentValues()

        values.put("_id", obj.id)
        values.put("all_day", obj.isAll_day)
        values.put("user_id", obj.user_id)
        values.put("status_type_id", obj.status_type_id)
        values.put("created_at", obj.created_at)
        values.put("updated_at", obj.updated_at)
        values.put("starts_at", obj.starts_at)
        values.put("ends_at", obj.ends_at)

        // When DateUtils.dateFromString returns null, the numeric key is left out of this write. A
        // status written that way has no value for the time-based selections to compare against.
        DateUtils.dateFromString(obj.starts_at)?.let { values.put("starts_at_time", it.time) }
        DateUtils.dateFromString(obj.ends_at)?.let { values.put("ends_at_time", it.time) }

        values.put("message", obj.message)
        values.put("time_period", obj.time_period)
        return values
    }

    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        return when (columnName) {
            "all_day" -> getBooleanFromCursor(cursor, cursor.getColumnIndex(columnName))
            "status_type_id" -> getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "user_id" -> getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "created_at" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "updated_at" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "starts_at" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "ends_at" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "starts_at_time" -> getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "ends_at_time" -> getLongFromCursor(cursor, cursor.getColumnIndex(columnName))
            "message" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "time_period" -> getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }

    /**
     * This is an overlap test, so the first placeholder, on starts_at_time, takes the end of
     * today. A status running from 18:00 yesterday to 09:00 today starts before today ends and
     * ends after today begins, so it is returned.
     */
    fun getAllStatusFromToday(): ArrayList<Status>? {
        val selection = String.format(
            "%s <=? AND %s >=?",
            "starts_at_time",
            "ends_at_time"
        )

        return getAll(
            selection = selection,
            selectionArgs = arrayOf(
                Dates.today.endOfDay.time.toString(),
                Dates.today.beginningOfDay.time.toString()),
            sortOrder = sortOrder
        )
    }

    /**
     * Same overlap test as getAllStatusFromToday, with tomorrow's bounds.
     */
    fun getAllStatusFromTomorrow(): ArrayList<Status>? {
        val selection = String.format(
            "%s <=? AND %s >=?",
            "starts_at_time",
            "ends_at_time"
        )

        return getAll(
            selection = selection,
            selectionArgs = arrayOf(
                Dates.tomorrow.endOfDay.time.toString(),
                Dates.tomorrow.beginningOfDay.time.toString()),
            sortOrder = sortOrder
        )
    }

    fun getAllStatusFromDate(date: Date): ArrayList<Status>? {
        val startTime = date.beginningOfDay.time.toString()
        val endTime = date.endOfDay.time.toString()
        // The start and end of the day are repeated three times in start, end order. Their count
        // and order have to match the placeholders in SQLQueries.QUERY_FOR_PROVIDED_DATE.
        val selectionArgs = arrayOf(startTime, endTime, startTime, endTime, startTime, endTime)

        return getAll(
            selection = SQLQueries.QUERY_FOR_PROVIDED_DATE,
            selectionArgs = selectionArgs,
            sortOrder = sortOrder
        )
    }

    /**
     * This is a containment test, not an overlap test. For a range of 10:00 to 12:00, a status
     * from 09:00 to 11:00 is excluded because it starts before the range.
     */
    fun getStatus(startDate: Date, endDate: Date): ArrayList<Status>? {
        val selection = String.format("%s >=? AND %s <=?", "starts_at_time", "ends_at_time")

        val startTime = startDate.time.toString()
        val endTime = endDate.time.toString()
        val selectionArgs = arrayOf(startTime, endTime)

        return getAll(selection = selection, selectionArgs = selectionArgs, sortOrder = sortOrder)
    }

    /**
     * Uses the same selection and arguments as getAllStatusFromDate, so the count is taken over
     * the same condition.
     */
    fun getCountOfStatusOnDate(date: Date): Int {
        val startTime = date.beginningOfDay.time.toString()
        val endTime = date.endOfDay.time.toString()
        val selectionArgs = arrayOf(startTime, endTime, startTime, endTime, startTime, endTime)

        return countOfEntities(SQLQueries.QUERY_FOR_PROVIDED_DATE, selectionArgs)
    }

    /**
     * The overlap test for today, further limited to rows whose user_id equals userID.
     */
    fun getStatusOfTheDayforUser(userID: Long): ArrayList<Status>? {
        return getAll(
            selection = "starts_at_time <=? AND ends_at_time >=? AND user_id =?",
            selectionArgs = arrayOf(
                Dates.today.endOfDay.time.toString(),
                Dates.today.beginningOfDay.time.toString(),
                userID.toString()
            ),
            sortOrder = sortOrder
        )
    }

    /**
     * The limit is appended to the sort order text, so a limit of 5 gives "starts_at_time,
     * ends_at_time LIMIT 5". Any limit of 0 or below runs the same query with no LIMIT clause.
     */
    fun getStatusForUser(userID: Long, startTime: Long, endTime: Long, limit: Int = 0): ArrayList<Status>? {
        if (limit > 0) {
            return getAll(
                selection = "starts_at_time >=? AND ends_at_time <=? AND user_id =?",
                selectionArgs = arrayOf(
                    startTime.toString(),
                    endTime.toString(),
                    userID.toString()
                ),
                sortOrder = "$sortOrder LIMIT $limit"
            )
        }

        return getAll(
            selection = "starts_at_time >=? AND ends_at_time <=? AND user_id =?",
            selectionArgs = arrayOf(
                startTime.toString(),
                endTime.toString(),
                userID.toString()
            ),
            sortOrder = sortOrder
        )
    }

    /**
     * Builds one delete per id and applies them in a single applyBatch call. An empty list skips
     * the call. Any exception is caught and its stack trace printed, so callers get no failure
     * signal.
     */
    private fun deleteStatuses(deleteStatus: ArrayList<Long?>) {
        val ops = ArrayList<ContentProviderOperation>()
        deleteStatus.forEach {
            ops.add(
                ContentProviderOperation.newDelete(BeldaraContentProvider.Status.CONTENT_URI)
                    .withSelection("_id=?", arrayOf("$it"))
                    .build()
            )
        }

        try {
            if (ops.size > 0) {
                val results = mProvider!!.applyBatch(ops)
                PBLogger.d(String.format("Status Removed: %d", results!!.size))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each id becomes an _id delete on the Status URI, and the whole batch is handed to the base
     * helper's applyBatchOperations.
     */
    fun removeStatusesById(statuses: ArrayList<Int>) {
        val ops = ArrayList<ContentProviderOperation>()
        val uri = BeldaraContentProvider.Status.CONTENT_URI

        statuses.forEach {
            ops.add(
                ContentProviderOperation.newDelete(uri)
                    .withSelection("_id=?", arrayOf("$it"))
                    .build()
            )
        }

        applyBatchOperations(ops)
    }

    fun deleteStatus(statusID: Long) {
        // Delegates to removeStatusesById with a one-element list.
        removeStatusesById(arrayListOf(statusID.toInt()))
    }
}
