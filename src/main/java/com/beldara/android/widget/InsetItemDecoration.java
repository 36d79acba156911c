package com.beldara.android.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that insets items according to their span position.
 */
public class InsetItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Tells where an adapter position sits among the spans of a layout manager.
     */
    public abstract static class SpanSizeLookupHelper<T extends RecyclerView.LayoutManager> {
        protected final T layoutManager;
        protected final int spanCount;

        public SpanSizeLookupHelper(T layoutManager, int spanCount) {
            this.layoutManager = layoutManager;
            this.spanCount = spanCount;
        }

        public abstract int getSpanCount();

        public abstract int getSpanIndex(int position);

        public abstract int getSpanSize(int position);

        public abstract int getOrientation();
    }
}
