/*
 * Adapts a GridLayoutManager to the inset decoration's span queries. Span count and orientation
 * are read live from the manager, and span index and size come from its span size lookup.
 */
package com.beldara.android.widget;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Helper class
 */

public class GridSpanSizeLookupHelper extends InsetItemDecoration.SpanSizeLookupHelper<GridLayoutManager> {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public GridSpanSizeLookupHelper(GridLayoutManager layoutManager) {
        super(layoutManager, layoutManager.getSpanCount());
        this.spanSizeLookup = layoutManager.getSpanSizeLookup();
        // Caching lets repeated getSpanIndex calls for one position skip recomputation. The lookup
        // is captured once here, so a lookup set on the manager later is not seen.
        this.spanSizeLookup.setSpanIndexCacheEnabled(true);
    }

    @Override
    public int getSpanCount() {
        return layoutManager.getSpanCount();
    }

    @Override
    public int getSpanIndex(int position) {
        return spanSizeLookup.getSpanIndex(position, getSpanCount());
    }

    @Override
    public int getSpanSize(int position) {
        return spanSizeLookup.getSpanSize(position);
    }

    @Override
    public int getOrientation() {
        return layoutManager.getOrientation();
    }
}
