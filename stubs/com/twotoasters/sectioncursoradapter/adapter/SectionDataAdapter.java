// Stand-in for the RecyclerView "datahandler" API of SectionCursorAdapter
// (com.twotoasters.sectioncursoradapter); only the ListView-era 1.0.x is served.
package com.twotoasters.sectioncursoradapter.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.twotoasters.sectioncursoradapter.adapter.datahandler.DataHandler;
import com.twotoasters.sectioncursoradapter.adapter.datahandler.SectionDataWrapper;

/**
 * An adapter over a SectionDataWrapper: section rows and item rows, each with their own holders.
 * The sections are rebuilt whenever the data changes (the handler notifies this adapter).
 */
public abstract class SectionDataAdapter<S, T, D extends DataHandler<T>>
        extends SimpleDataAdapter<T, SectionDataWrapper<S, T, D>, RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public SectionDataAdapter(SectionDataWrapper<S, T, D> dataHandler) {
        super(dataHandler);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                getDataHandler().buildSections();
            }
        });
    }

    protected abstract RecyclerView.ViewHolder onCreateSectionViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void onBindSectionViewHolder(RecyclerView.ViewHolder holder, S section, int position);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getDataHandler().isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == VIEW_TYPE_SECTION
                ? onCreateSectionViewHolder(inflater, parent) : onCreateItemViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionDataWrapper<S, T, D> data = getDataHandler();
        if (data.isSection(position)) {
            onBindSectionViewHolder(holder, data.getSectionAtPosition(position), position);
        } else {
            onBindItemViewHolder(holder, data.getItemAtPosition(position), position);
        }
    }
}
