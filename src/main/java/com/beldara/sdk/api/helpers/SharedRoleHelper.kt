/*
 * Maps SharedRole objects to and from rows under the SharedRole content URI by supplying the hooks
 * a generic base helper calls: the row id, the ContentValues to write, and how each column is
 * decoded when a cursor is read. Graphables are written as Gson JSON text and read back through a
 * parsed-value path. searchAll combines a case-insensitive title match with a user search from
 * UserHelper. A role is kept when its title contains the query, or when either of its first two
 * graphables is the id of a matching user.
 */
package com.beldara.sdk.api.helpers

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.reflect.TypeToken
import com.beldara.sdk.api.models.org.SharedRole
import com.beldara.sdk.providers.BeldaraContentProvider

class SharedRoleHelper : BaseModelHelper<SharedRole>(
    BeldaraContentProvider.SharedRole.CONTENT_URI,
    "_id",
    "Graph:SharedRole",
    SharedRole::class.java
) {
    override fun createObject(): SharedRole {
        return SharedRole()
    }

    override fun getObjectID(obj: SharedRole): String {
        return obj.id
    }

    override fun createContentValues(obj: SharedRole): ContentValues {
        val cv = ContentValues()
        cv.put("_id", obj.id)

        cv.put("job_title", obj.job_title)

        // The graphables list goes into a single text column as JSON; the "graphables" branch of
        // processColumnName parses it back into a list.
        cv.put("graphables", mGson.toJson(obj.graphables))
        return cv
    }

    /**
     * Any column name without a branch here throws IllegalStateException, so a column added to the
     * written values needs a matching branch.
     */
    override fun processColumnName(cursor: Cursor, columnName: String): Any? {
        return when (columnName) {
            "created_at" -> {
                getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            }
            "updated_at" -> {
                getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            }
            "job_title" -> {
                getStringFromCursor(cursor, cursor.getColumnIndex(columnName))
            }
            "graphables" -> {
                getParsedValue(
                    cursor,
                    columnName,
                    TypeToken.get(ArrayList<Long>()::class.java).type
                )
            }
            else -> throw IllegalStateException("ColumnName: $columnName not mapped to cursor")
        }
    }

    fun searchAll(query: String): ArrayList<SharedRole> {
        // Users matching the query, keyed by their id
        val results = UserHelper().searchNameAndTitle(query)?.associate { it.id.toString() to it }

        val filtered = ArrayList<SharedRole>()
        val roles: ArrayList<SharedRole>? = getAll(null)
        roles?.forEach {
            // The title match ignores case, so "eng" keeps a role titled "Engineer" without
            // consulting the user results.
            if (it.job_title.contains(query, true)) filtered.add(it)
            else if (results != null) {
                // Only the first two graphables are compared against user ids. For a role with
                // graphables [7], graph2 is null, so containsKey(null) is false, because every key
                // comes from it.id.toString().
                val graph1 = if (it.graphables.size > 0) it.graphables[0] else null
                val graph2 = if (it.graphables.size > 1) it.graphables[1] else null
                if (results.containsKey(graph1?.toString()) || results.containsKey(graph2?.toString())) {
                    filtered.add(it)
                }
            }
        }
        return filtered
    }

    interface SharedRoleHelperListener<T> {
        fun onResponse(response: T)
    }

    /**
     * A null list returns early and nothing is saved.
     */
    fun saveSharedRolesInLocalDb(sharedRoles: ArrayList<SharedRole>?) {
        sharedRoles ?: return
        super.saveSynchronously(sharedRoles)
    }
}
