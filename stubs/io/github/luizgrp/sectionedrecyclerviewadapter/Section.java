// Stand-in for Section of the SectionedRecyclerViewAdapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry serves.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A run of adapter rows: an optional header, then either the content items (state LOADED) or one
 * row for the LOADING / EMPTY state, then an optional footer.
 */
public abstract class Section {

    public enum State { LOADING, LOADED, EMPTY }

    final SectionParameters parameters;
    private State state = State.LOADED;
    private boolean visible = true;
    private boolean hasHeader;
    private boolean hasFooter;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
        hasHeader = parameters.headerResourceId != 0 || parameters.headerViewWillBeProvided;
        hasFooter = parameters.footerResourceId != 0;
    }

    public final State getState() { return state; }

    public final void setState(State state) { this.state = state; }

    public final boolean isVisible() { return visible; }

    public final void setVisible(boolean visible) { this.visible = visible; }

    public final boolean hasHeader() { return hasHeader; }

    public final void setHasHeader(boolean hasHeader) { this.hasHeader = hasHeader; }

    public final boolean hasFooter() { return hasFooter; }

    public final void setHasFooter(boolean hasFooter) { this.hasFooter = hasFooter; }

    /** Rows this section takes in the adapter, header and footer included. */
    public final int getSectionItemsTotal() {
        // getContentItemsTotal may itself change the state or the footer flag, so it runs first.
        int content = 1;
        if (state == State.LOADED) {
            content = getContentItemsTotal();
            if (state != State.LOADED) content = 1;
        }
        return (hasHeader ? 1 : 0) + content + (hasFooter ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    /** Called when the parameters say the item view will be provided. */
    public View getItemView(ViewGroup parent) {
        throw new UnsupportedOperationException("itemViewWillBeProvided() needs getItemView()");
    }

    /** Called when the parameters say the header view will be provided. */
    public View getHeaderView(ViewGroup parent) {
        throw new UnsupportedOperationException("headerViewWillBeProvided() needs getHeaderView()");
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
    }
}
