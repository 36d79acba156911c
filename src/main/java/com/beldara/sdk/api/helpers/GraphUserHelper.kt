/*
 * Stores GraphUser records through the content provider and reads them back: names, job title and
 * the timestamp strings are copied column by column, and the avatar URL map is kept as JSON. When
 * reading, each column name maps to a typed cursor read, and any name not mapped throws.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.org.GraphUser
import com.beldara.sdk.providers.BeldaraContentProvider

class GraphUserHelper : BaseModelHelper<GraphUser>(
    BeldaraContentProvider.GraphUser.CONTENT_URI,
    "_id",
    "GraphUser",
    GraphUser::class.java
) {

    override fun getObjectID(obj: GraphUser): String {
        // The numeric id is turned into a String to act as the object's key.
        return obj.id.toString()
    }

    override fun createContentValues(obj: GraphUser): ContentValues {
        val values = ContentValues()
        values.put("_id", obj.id)
        values.put("first_name", obj.first_name)
        values.put("last_name", obj.last_name)
        values.put("job_title", obj.job_title)
        values.put("updated_at", obj.updated_at)
        values.put("created_at", obj.created_at)
        // serializeNulls keeps map entries whose value is null, so {"small": null} is stored as
        // written instead of as {}.
        values.put(
            "avatar_urls",
            GsonBuilder().serializeNulls().create().toJson(obj.avatar_urls)
        )
        return values
    }

    /**
     * Every column read here needs its own case, because unlisted names throw
     * IllegalStateException.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        when (columnName) {
            "updated_at" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "first_name" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            "avatar_urls" -> {
                // The stored JSON is parsed back into a HashMap to rebuild avatar_urls.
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

            "last_name" -> return getStringFromCursor(
                cursor,
                cursor.getColumnIndex(columnName)
            )

            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }

    fun saveGraphUsersInLocalDb(graphUsers: ArrayList<GraphUser>) {
        this.saveSynchronously(graphUsers)
    }
}
