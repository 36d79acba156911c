// Stand-in for the RecyclerView "datahandler" API of SectionCursorAdapter
// (com.twotoasters.sectioncursoradapter); only the ListView-era 1.0.x is served.
package com.twotoasters.sectioncursoradapter.adapter.datahandler;

import androidx.recyclerview.widget.RecyclerView;

/** The rows an adapter shows; a handler tells its adapter when they change. */
public interface DataHandler<T> {
    int getItemCount();

    T getItemAtPosition(int position);

    long getItemId(int position);

    boolean hasStableIds();

    void setAdapter(RecyclerView.Adapter<?> adapter);
}
