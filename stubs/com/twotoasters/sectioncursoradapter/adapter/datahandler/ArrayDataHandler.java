// Stand-in for the RecyclerView "datahandler" API of SectionCursorAdapter
// (com.twotoasters.sectioncursoradapter); only the ListView-era 1.0.x is served.
package com.twotoasters.sectioncursoradapter.adapter.datahandler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Rows from a list; ids are the positions, so they are not stable. */
public class ArrayDataHandler<T> implements DataHandler<T> {
    private final List<T> items;

    public ArrayDataHandler(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public T getItemAtPosition(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
    }
}
