/*
 * Stores Recognition records through the content provider, keyed by an "id" column rather than
 * "_id". When a record is written, its created and updated strings are also parsed into numeric
 * epoch-millisecond columns, and liked_by is stored as JSON. deleteRecognitionsForUserIDs removes,
 * in one batch operation, every recognition whose recipient is one of the given users.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.Cursor
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.Utils.DateUtils
import com.beldara.sdk.api.models.Recognition
import com.beldara.sdk.providers.BeldaraContentProvider
import java.util.Date

class RecognitionHelper : BaseModelHelper<Recognition>(
    BeldaraContentProvider.Recognition.CONTENT_URI,
    "id",
    "Recognition",
    Recognition::class.java
) {
    override fun getObjectID(obj: Recognition): String {
        return obj.id.toString()
    }

    override fun createContentValues(obj: Recognition): ContentValues {
        val values = ContentValues()
        // The key column is "id", which matches the key column name passed to the base
        // constructor.
        values.put("id", obj.id)
        values.put("message", obj.message)
        values.put("recipient_id", obj.recipient_id)
        values.put("sender_id", obj.sender_id)
        values.put("created_at", obj.created_at)
        values.put("updated_at", obj.updated_at)
        values.put("liked_by", mGson.toJson(obj.liked_by))

        // When DateUtils cannot produce a Date, created_at_time is left unset. A string that
        // parses to a Date whose getTime() is 1500 stores 1500.
        var date: Date? = DateUtils.dateFromString(obj.created_at)
        if (date != null) {
            values.put("created_at_time", date.time)
        }
        date = DateUtils.dateFromString(obj.updated_at)
        if (date != null) {
            values.put("updated_at_time", date.time)
        }
        return values
    }

    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        when (columnName) {
            "updated_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            "id" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "sender_id" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "updated_at_time" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "message" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "liked_by" -> {
                // No element type is given, so Gson uses its defaults for the list items, for
                // example Double for JSON numbers.
                val type = TypeToken.get(ArrayList::class.java).type
                return getParsedValue(cursor, columnName, type)
            }

            "recipient_id" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            "created_at" -> return getStringFromCursor(cursor, cursor.getColumnIndex(columnName))

            "created_at_time" -> return getLongFromCursor(cursor, cursor.getColumnIndex(columnName))

            else -> throw IllegalStateException("columnName: $columnName not mapped to cursor")
        }
    }

    fun deleteRecognitionsForUserIDs(userIDs: ArrayList<Int>) {
        // An empty list is skipped, because it would produce "IN ()", which is not valid SQL.
        if (userIDs.isNotEmpty()) {
            // One placeholder is built per id: [3, 7] gives "recipient_id IN (?,?)" with the
            // arguments "3" and "7". Only recognitions received by those users are matched, not
            // ones they sent.
            applyBatchOperations(arrayListOf(
                ContentProviderOperation.newDelete(BeldaraContentProvider.Recognition.CONTENT_URI)
                    .withSelection("recipient_id IN (${userIDs.joinToString(",") { "?" }})", userIDs.map { it.toString() }.toTypedArray())
                    .build()
            ))
        }
    }
}
