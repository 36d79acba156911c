/*
 * Answers the inset decoration's span queries for a staggered grid. Count and orientation come
 * from the manager, while index and size come from the layout params of an attached child view.
 */
package com.beldara.android.widget;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * {@link InsetItemDecoration.SpanSizeLookupHelper} for staggered grid layout
 * managers.
 */

public class StaggeredGridSpanSizeLookupHelper extends InsetItemDecoration.SpanSizeLookupHelper<StaggeredGridLayoutManager> {

    protected StaggeredGridSpanSizeLookupHelper(StaggeredGridLayoutManager layoutManager) {
        super(layoutManager, layoutManager.getSpanCount());
    }

    @Override
    public int getSpanCount() {
        return layoutManager.getSpanCount();
    }

    @Override
    public int getSpanIndex(int position) {
        return getLayoutParams(position).getSpanIndex();
    }

    @Override
    public int getSpanSize(int position) {
        // A full-span item reports every span, e.g. 3 in a three-span grid, and any other item
        // occupies exactly one.
        return getLayoutParams(position).isFullSpan() ? getSpanCount() : 1;
    }

    @Override
    public int getOrientation() {
        return layoutManager.getOrientation();
    }

    private StaggeredGridLayoutManager.LayoutParams getLayoutParams(int position) {
        // Needs a child view attached at this index of the manager, since getChildAt returns null
        // otherwise.
        return (StaggeredGridLayoutManager.LayoutParams) layoutManager.getChildAt(position).getLayoutParams();
    }
}
