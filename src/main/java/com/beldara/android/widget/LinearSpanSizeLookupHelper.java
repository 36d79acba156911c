/*
 * Answers the inset decoration's span queries for a linear list, where every item fills the single
 * span: count 1, index 0, size 1, with orientation taken from the manager.
 */
package com.beldara.android.widget;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * {@link InsetItemDecoration.SpanSizeLookupHelper} for standard linear layout
 * managers.
 */

public class LinearSpanSizeLookupHelper extends InsetItemDecoration.SpanSizeLookupHelper<LinearLayoutManager> {

    public LinearSpanSizeLookupHelper(LinearLayoutManager layoutManager) {
        // A linear list is treated as a one-column grid.
        super(layoutManager, 1);
    }

    @Override
    public int getOrientation() {
        return layoutManager.getOrientation();
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getSpanIndex(int position) {
        return 0;
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
