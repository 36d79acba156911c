// Stand-in for SectionParameters of the SectionedRecyclerViewAdapter library
// (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry serves.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** Layout resources of a section's parts; 0 means the part has no layout (or one provided in code). */
public final class SectionParameters {
    final int itemResourceId;
    final int headerResourceId;
    final int footerResourceId;
    final int loadingResourceId;
    final int emptyResourceId;
    final boolean itemViewWillBeProvided;
    final boolean headerViewWillBeProvided;

    private SectionParameters(Builder b) {
        itemResourceId = b.itemResourceId;
        headerResourceId = b.headerResourceId;
        footerResourceId = b.footerResourceId;
        loadingResourceId = b.loadingResourceId;
        emptyResourceId = b.emptyResourceId;
        itemViewWillBeProvided = b.itemViewWillBeProvided;
        headerViewWillBeProvided = b.headerViewWillBeProvided;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private int headerResourceId;
        private int footerResourceId;
        private int loadingResourceId;
        private int emptyResourceId;
        private boolean itemViewWillBeProvided;
        private boolean headerViewWillBeProvided;

        public Builder itemResourceId(int id) { itemResourceId = id; return this; }
        public Builder headerResourceId(int id) { headerResourceId = id; return this; }
        public Builder footerResourceId(int id) { footerResourceId = id; return this; }
        public Builder loadingResourceId(int id) { loadingResourceId = id; return this; }
        public Builder emptyResourceId(int id) { emptyResourceId = id; return this; }
        public Builder itemViewWillBeProvided() { itemViewWillBeProvided = true; return this; }
        public Builder headerViewWillBeProvided() { headerViewWillBeProvided = true; return this; }

        /**
         * Unlike the library, which throws when one part is given both a layout id and a provided
         * view, this build makes no check and accepts both; the adapter then uses the provided
         * view.
         */
        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
