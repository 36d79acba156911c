// Stand-in for the RecyclerView "datahandler" API of SectionCursorAdapter
// (com.twotoasters.sectioncursoradapter); only the ListView-era 1.0.x is served.
package com.twotoasters.sectioncursoradapter.adapter.datahandler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Puts section rows between the rows of a wrapped handler. Sections are keyed by their adapter
 * position: a section row at position p shifts every later item down by one. They are rebuilt by
 * buildSections() from the SectionBuilder: its own map when buildSections(D) gives one, otherwise
 * a new section wherever getSectionFromItem changes (items with a null section start none).
 */
public class SectionDataWrapper<S, T, D extends DataHandler<T>> implements DataHandler<T> {
    private final D wrapped;
    private SectionBuilder<S, T, D> sectionBuilder;
    private SortedMap<Integer, S> sections = new TreeMap<>();

    public SectionDataWrapper(D wrapped) {
        this.wrapped = wrapped;
    }

    public void setSectionBuilder(SectionBuilder<S, T, D> sectionBuilder) {
        this.sectionBuilder = sectionBuilder;
        sectionBuilder.setupWrappedDataHandler(wrapped);
        buildSections();
    }

    public void buildSections() {
        // While building, the count is that of the wrapped items alone.
        sections = new TreeMap<>();
        if (sectionBuilder == null) return;
        SortedMap<Integer, S> built = sectionBuilder.buildSections(wrapped);
        if (built == null) {
            built = new TreeMap<>();
            S previous = null;
            for (int i = 0; i < wrapped.getItemCount(); i++) {
                S section = sectionBuilder.getSectionFromItem(wrapped.getItemAtPosition(i));
                if (section != null && !section.equals(previous)) built.put(i + built.size(), section);
                previous = section;
            }
        }
        sections = built;
    }

    public boolean isSection(int position) {
        return sections.containsKey(position);
    }

    public S getSectionAtPosition(int position) {
        return sections.get(position);
    }

    /** The section values, in order (for SectionIndexer). */
    public Object[] getSections() {
        return sections.values().toArray();
    }

    /** Adapter position of the section with the given index. */
    public int getPositionForSection(int sectionIndex) {
        List<Integer> positions = new ArrayList<>(sections.keySet());
        if (positions.isEmpty()) return 0;
        return positions.get(Math.max(0, Math.min(sectionIndex, positions.size() - 1)));
    }

    /** Index of the section that holds the adapter position. */
    public int getSectionForPosition(int position) {
        return Math.max(0, sections.headMap(position + 1).size() - 1);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + sections.size();
    }

    /** The wrapped item at an item position; null at a section position. */
    @Override
    public T getItemAtPosition(int position) {
        return isSection(position) ? null : wrapped.getItemAtPosition(wrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Section rows get negative ids, so they never clash with item ids.
        return isSection(position) ? -1 - sections.headMap(position).size()
                : wrapped.getItemId(wrappedPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        wrapped.setAdapter(adapter);
    }

    private int wrappedPosition(int position) {
        return position - sections.headMap(position).size();
    }

    public interface SectionBuilder<S, T, D extends DataHandler<T>> {
        /** Lets the builder connect to the wrapped handler, e.g. give it the adapter. */
        void setupWrappedDataHandler(D dataHandler);

        /** All sections at once, keyed by adapter position; null to use getSectionFromItem. */
        SortedMap<Integer, S> buildSections(D dataHandler);

        /** The section an item belongs to, or null for none. */
        S getSectionFromItem(T item);
    }
}
