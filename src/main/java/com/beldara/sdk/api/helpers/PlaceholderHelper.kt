/*
 * Stores Placeholder records through the content provider and reads them back. The hiring status
 * time is stored as epoch milliseconds and read back as a date, hiring is read as a boolean, and
 * avatar_urls is kept as JSON. searchAll finds placeholders whose job title contains a given text.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.org.Placeholder
import com.beldara.sdk.providers.BeldaraContentProvider

class PlaceholderHelper : BaseModelHelper<Placeholder>(
    BeldaraContentProvider.Placeholder.CONTENT_URI,
    "_id",
    "Graph:Placeholder",
    Placeholder::class.java
) {

    /**
     * The in variance lets a listener built for a supertype of T accept a T response.
     */
    interface PlaceholderHelperListener<in T> {
        fun onResponse(response: T)
    }

    override fun getObjectID(obj: Placeholder): String {
        return obj.id
    }

    fun savePlaceholdersInLocalDb(placeholders: ArrayList<Placeholder>?) {
        // A null list is ignored rather than treated as an error.
        if (placeholders == null) {
            return
        }

        this.saveSynchronously(placeholders)
    }

    /**
     * Overrides the base helper's createObject to return a new Placeholder.
     */
    override fun createObject(): Placeholder {
        return Placeholder()
    }

    /**
     * The query is wrapped as "%query%", so "eng" matches "Senior Engineer". SQLite LIKE ignores
     * ASCII case, and any % or _ typed in the query also acts as a wildcard.
     */
    fun searchAll(query: String): ArrayList<Placeholder> {
        return getAll(
            null,
            "job_title LIKE ?",
            arrayOf("%$query%")
        )
    }

    override fun createContentValues(obj: Placeholder): ContentValues {
        val values = ContentValues()
        values.put("_id", obj.id)
        values.put("hiring", obj.hiring)
        values.put("description", obj.description)
        values.put("job_title", obj.job_title)
        values.put("avatar_urls", mGson.toJson(obj.avatar_urls))
        // When the time is null, the key is left out of the values entirely rather than written as
        // null.
        if (obj.hiring_status_updated_at != null) {
            values.put(
                "hiring_status_updated_at",
                obj.hiring_status_updated_at!!.time
            )
        }
        return values
    }

    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        // Each case chooses the cursor reader that matches the stored type, for example a date for
        // the epoch-millisecond column and a boolean for hiring.
        when (columnName) {
            "hiring_status_updated_at" -> return getDateFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "description" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "hiring" -> return getBooleanFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "updated_at" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "avatar_urls" -> {
                val type = TypeToken.get(HashMap<String, Any>()::class.java).type
                return getParsedValue(cursor, columnName, type)
            }

            "created_at" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "job_title" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }
}
