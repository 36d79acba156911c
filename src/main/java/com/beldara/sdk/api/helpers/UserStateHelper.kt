/*
 * Turns rows from the UserState content provider table into UserState objects, using the URI, key
 * column, model name and class passed to BaseModelHelper. processColumnName chooses a decoder by
 * column name: plain strings, dates, longs, booleans, or JSON text parsed with Gson for maps,
 * string lists, social profiles and links. getRandomUsers asks the provider for a random sample of
 * rows and builds one object per row with cursorToObject.
 */
package com.beldara.sdk.api.helpers

import android.database.Cursor
import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.Links
import com.beldara.sdk.api.models.SocialProfile
import com.beldara.sdk.api.models.faces.UserState
import com.beldara.sdk.providers.BeldaraContentProvider
import java.lang.reflect.Field

class UserStateHelper :
    BaseModelHelper<UserState>(
        BeldaraContentProvider.UserState.CONTENT_URI,
        "_id",
        "UserState",
        UserState::class.java) {

    /**
     * Returns the decoded value of one column of the cursor's current row; a column name missing
     * from every branch throws instead of returning null.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        // Android returns -1 here when the cursor has no column with this name.
        val index = cursor.getColumnIndex(columnName)
        return when(columnName) {
            "updated_at",
            "created_at",
            "start_date",
            "birth_date",
            "gender",
            "email",
            "phone",
            "office_phone",
            "job_title",
            "bio",
            "first_name",
            "middle_name",
            "last_name",
            "nickname" -> {
                getStringFromCursor(cursor, index)
            }
            "birthday_notified",
            "anniversary_notified",
            "start_date_time",
            "birth_date_time" -> {
                getDateFromCursor(cursor, index)
            }
            "start_date_day",
            "start_date_month",
            "start_date_year",
            "birth_date_day",
            "birth_date_month",
            "birth_date_year",
            "reports_to_id",
            "social_avatar_id" -> {
                getLongFromCursor(cursor, index)
            }
            "privacy_accepted",
            "phone_message_channel",
            "email_message_channel",
            "sync_to_phone" -> {
                getBooleanFromCursor(cursor, index)
            }
            "avatar_urls",
            "apps",
            "custom_fields" -> {
                // The token is built from a runtime class, so it holds the raw HashMap type with
                // no type arguments.
                val type = TypeToken.get(HashMap<String, Any>()::class.java).type
                getParsedValue(cursor, columnName, type)
            }
            "interests",
            "roles",
            "skills" -> {
                val type = TypeToken.get(ArrayList<String>()::class.java).type
                getParsedValue(cursor, columnName, type)
            }
            "social_profiles" -> {
                val type = TypeToken.get(ArrayList<SocialProfile>()::class.java).type
                getParsedValue(cursor, columnName, type)
            }
            "links" -> {
                // Links is a plain class, so its Class object serves as the target type without a
                // TypeToken.
                getParsedValue(cursor, columnName, Links::class.java)
            }
            else -> {
                // Adding a column to the model or projection therefore needs a matching branch
                // here.
                throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
            }
        }
    }

    /**
     * The limit is carried in the sort-order argument, so limit 5 becomes "RANDOM() LIMIT 5";
     * where is passed with no selection arguments.
     */
    fun getRandomUsers(selections: Array<String>, where: String, limit: Int): ArrayList<UserState> {
        var list = ArrayList<UserState>()
        var cursor: Cursor? = null
        try {
            // A missing provider or a null cursor both become an exception, which the catch below
            // turns into an empty list.
            cursor = mProvider?.query(
                BeldaraContentProvider.UserState.CONTENT_URI, selections, where, null,
                String.format("RANDOM() LIMIT %s", limit)
            ) ?: throw NullPointerException()

            if (cursor.count > 0) {
                // Presized to the row count, since every row is converted.
                list = ArrayList<UserState>(cursor.count)
                cursor.moveToFirst()
                do {
                    list.add(cursorToObject(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // Should fix that we ignore all errors
            e.printStackTrace()
            // Any failure returns a fresh empty list, dropping rows already converted.
            return ArrayList()
        } finally {
            // Runs on both paths, so the cursor is closed even after an exception.
            cursor?.close()
        }
        return list
    }

    /**
     * Walks from clazz up through its superclasses and returns the first declaration found, so a
     * subclass field hides a same-named parent field; throws if no class in the chain declares it.
     */
    private fun getField(clazz: Class<*>, fieldName: String): Field {
        var c: Class<*>? = clazz
        while (c != null) {
            try {
                return c.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                // not declared here, try the superclass next
            }

            c = c.superclass
        }

        throw RuntimeException("Field '$fieldName' not found on class $clazz")
    }
}
