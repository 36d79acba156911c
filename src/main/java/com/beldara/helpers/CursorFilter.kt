/*
 * Filters cursor data through a client. performFiltering runs the client's query on the Filter's
 * worker thread and wraps the resulting cursor with its row count. publishResults then hands that
 * cursor back to the client on the UI thread. Turning a result into text is also left to the
 * client.
 */
package com.beldara.helpers

import android.database.Cursor
import android.widget.Filter

/**
 * Internal filter used to filter the content of a cursor.
 */
class CursorFilter(var mClient: CursorFilterClient) : Filter() {

    interface CursorFilterClient {
        val cursor: Cursor?
        fun convertToString(cursor: Cursor): CharSequence
        fun runQueryOnBackgroundThread(constraint: CharSequence): Cursor?
        fun changeCursor(cursor: Cursor)
    }

    override fun convertResultToString(resultValue: Any): CharSequence = mClient.convertToString(resultValue as Cursor)

    override fun performFiltering(constraint: CharSequence): FilterResults {
        val cursor = mClient.runQueryOnBackgroundThread(constraint)
        val results = FilterResults()

        if (cursor != null) {
            results.count = cursor.count
            results.values = cursor
        } else {
            results.count = 0
            results.values = null
        }
        return results
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {
        val oldCursor: Cursor? = mClient.cursor

        // A null result, or the same cursor coming back, leaves the client alone, so changeCursor
        // never receives null.
        if (results.values != null && results.values != oldCursor) {
            mClient.changeCursor(results.values as Cursor)
        }
    }

}
