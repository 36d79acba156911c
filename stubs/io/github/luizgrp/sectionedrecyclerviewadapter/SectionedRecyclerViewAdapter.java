// Stand-in for SectionedRecyclerViewAdapter of the SectionedRecyclerViewAdapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry serves.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A RecyclerView adapter made of sections, in the order they were added. Each section gets its own
 * block of VIEW_TYPE_COUNT view types, so holders are never shared between sections.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    /**
     * This stub has no failed-state view type: the library defines VIEW_TYPE_FAILED as 4 and
     * VIEW_TYPE_EMPTY as 5, with six view types per section, where this stub uses five.
     */
    public static final int VIEW_TYPE_EMPTY = 4;
    private static final int VIEW_TYPE_COUNT = 5;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypeBases = new LinkedHashMap<>();
    private int nextViewTypeBase = 0;

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        viewTypeBases.put(tag, nextViewTypeBase);
        nextViewTypeBase += VIEW_TYPE_COUNT;
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeSection(String tag) {
        sections.remove(tag);
        viewTypeBases.remove(tag);
    }

    public void removeSection(Section section) {
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getValue() == section) {
                removeSection(entry.getKey());
                return;
            }
        }
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
    }

    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** One of the VIEW_TYPE_* constants for the row at this adapter position. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_COUNT;
    }

    public Section getSectionForPosition(int position) {
        return sections.get(tagForPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        String tag = tagForPosition(position);
        Section section = sections.get(tag);
        int base = viewTypeBases.get(tag);
        int offset = position - startOf(tag);
        int total = section.getSectionItemsTotal();
        if (section.hasHeader() && offset == 0) return base + VIEW_TYPE_HEADER;
        if (section.hasFooter() && offset == total - 1) return base + VIEW_TYPE_FOOTER;
        switch (section.getState()) {
            case LOADING:
                return base + VIEW_TYPE_LOADING;
            case EMPTY:
                return base + VIEW_TYPE_EMPTY;
            default:
                return base + VIEW_TYPE_ITEM_LOADED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = null;
        for (Map.Entry<String, Integer> entry : viewTypeBases.entrySet()) {
            if (entry.getValue() == viewType - viewType % VIEW_TYPE_COUNT) {
                section = sections.get(entry.getKey());
            }
        }
        SectionParameters p = section.parameters;
        switch (viewType % VIEW_TYPE_COUNT) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(p.headerViewWillBeProvided
                        ? section.getHeaderView(parent) : inflate(p.headerResourceId, parent));
            case VIEW_TYPE_FOOTER:
                // Footer, loading and empty views are always inflated from their layout ids here,
                // whereas the library can instead ask the section for these views when the
                // parameters say they will be provided.
                return section.getFooterViewHolder(inflate(p.footerResourceId, parent));
            case VIEW_TYPE_LOADING:
                return section.getLoadingViewHolder(inflate(p.loadingResourceId, parent));
            case VIEW_TYPE_EMPTY:
                return section.getEmptyViewHolder(inflate(p.emptyResourceId, parent));
            default:
                return section.getItemViewHolder(p.itemViewWillBeProvided
                        ? section.getItemView(parent) : inflate(p.itemResourceId, parent));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String tag = tagForPosition(position);
        Section section = sections.get(tag);
        int offset = position - startOf(tag);
        switch (getSectionItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case VIEW_TYPE_FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            case VIEW_TYPE_LOADING:
                section.onBindLoadingViewHolder(holder);
                break;
            case VIEW_TYPE_EMPTY:
                section.onBindEmptyViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, section.hasHeader() ? offset - 1 : offset);
        }
    }

    private static View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private String tagForPosition(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (!entry.getValue().isVisible()) continue;
            start += entry.getValue().getSectionItemsTotal();
            if (position < start) return entry.getKey();
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private int startOf(String tag) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            if (entry.getKey().equals(tag)) return start;
            if (entry.getValue().isVisible()) start += entry.getValue().getSectionItemsTotal();
        }
        return start;
    }

    /** A holder for a view that needs no binding. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
