package com.beldara.helpers

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over a cursor: row i of the list is row i of the cursor. Subclasses bind a
 * row in onBindViewHolderCursor, with the cursor already moved to it.
 */
abstract class CursorRecyclerAdapter<VH : RecyclerView.ViewHolder>(cursor: Cursor?) :
        RecyclerView.Adapter<VH>(), CursorFilter.CursorFilterClient {

    final override var cursor: Cursor? = cursor
        private set

    /**
     * Column holding the row id, or -1 when none was given.
     */
    private var rowIdColumn = -1

    abstract fun onBindViewHolderCursor(holder: VH, cursor: Cursor)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = cursor ?: throw IllegalStateException("no cursor to bind position $position")
        if (!c.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position $position")
        }
        onBindViewHolderCursor(holder, c)
    }

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun getItemId(position: Int): Long {
        val c = cursor
        return if (c != null && rowIdColumn >= 0 && c.moveToPosition(position)) c.getLong(rowIdColumn) else RecyclerView.NO_ID
    }

    /**
     * Puts newCursor in place and returns the one it replaces, unclosed (null when there was none
     * or when newCursor is already the current one).
     */
    fun swapCursor(newCursor: Cursor, idColumnIndex: Int): Cursor? {
        if (newCursor === cursor) return null
        val oldCursor = cursor
        cursor = newCursor
        rowIdColumn = idColumnIndex
        notifyDataSetChanged()
        return oldCursor
    }

    /**
     * Like swapCursor, but closes the replaced cursor.
     */
    override fun changeCursor(cursor: Cursor) {
        swapCursor(cursor, rowIdColumn)?.close()
    }

    override fun convertToString(cursor: Cursor): CharSequence = cursor.toString()

    /**
     * With no query of its own, filtering keeps the current cursor.
     */
    override fun runQueryOnBackgroundThread(constraint: CharSequence): Cursor? = cursor
}
