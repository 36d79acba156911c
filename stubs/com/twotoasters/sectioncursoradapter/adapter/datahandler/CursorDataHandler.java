// Stand-in for the RecyclerView "datahandler" API of SectionCursorAdapter
// (com.twotoasters.sectioncursoradapter); only the ListView-era 1.0.x is served.
package com.twotoasters.sectioncursoradapter.adapter.datahandler;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows from a cursor. getItemAtPosition moves the cursor to the row and returns it; ids come from
 * its _id column. changeCursor swaps the cursor, closes the old one and refreshes the adapter.
 */
public class CursorDataHandler implements DataHandler<Cursor> {
    private Cursor cursor;
    private RecyclerView.Adapter<?> adapter;

    /** flags: the CursorAdapter flags of the original API; this handler needs none of them. */
    public CursorDataHandler(Cursor cursor, int flags) {
        this.cursor = cursor;
    }

    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) return;
        Cursor old = cursor;
        cursor = newCursor;
        if (adapter != null) adapter.notifyDataSetChanged();
        if (old != null) old.close();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Cursor getItemAtPosition(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return getItemAtPosition(position).getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }
}
