/*
 * Maps Announcement objects to and from rows at the announcement content URI through
 * BaseModelHelper, keyed on the id column. Writing copies the API fields and adds
 * epoch-millisecond copies of the three date strings. Reading sends each known column to a long or
 * string getter.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentValues
import android.database.Cursor
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.api.models.Announcement
import com.beldara.sdk.providers.BeldaraContentProvider

class AnnouncementHelper : BaseModelHelper<Announcement>(BeldaraContentProvider.Announcement.CONTENT_URI,
    "id",
    "Announcement",
    Announcement::class.java){

    override fun getObjectID(obj: Announcement): String {
        // The numeric ID is rendered as text; for example, 42 becomes "42".
        return obj.ID.toString()
    }

    override fun createContentValues(obj: Announcement): ContentValues {
        val values = ContentValues()
        values.put("id", obj.ID)
        values.put("message", obj.message)
        values.put("starts_at", obj.starts_at)
        values.put("ends_at", obj.ends_at)
        values.put("last_edited_at", obj.last_edited_at)

        // Non-api fields
        val startDate = DateUtils.dateFromString(obj.starts_at)
        // When dateFromString returns null, starts_at_time is left out of the values entirely
        // rather than stored, and the same applies to the two checks below.
        if (startDate != null) {
            values.put("starts_at_time", startDate.time)
        }

        val endDate = DateUtils.dateFromString(obj.ends_at)
        if (endDate != null) {
            values.put("ends_at_time", endDate.time)
        }

        val modifiedDate = DateUtils.dateFromString(obj.last_edited_at)
        if (modifiedDate != null) {
            values.put("last_edited_at_time", modifiedDate.time)
        }

        return values
    }

    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        // Each column read back must appear here. Any name not listed throws, so a new table
        // column needs a matching branch.
        when (columnName) {
            "id" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "starts_at_time" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "ends_at_time" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "last_edited_at_time" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "message" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "starts_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "ends_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "last_edited_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }
}
