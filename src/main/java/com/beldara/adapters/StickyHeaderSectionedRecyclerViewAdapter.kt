package com.beldara.adapters

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * This class allows to use
 * [SectionedRecyclerViewAdapter]
 * with sticky headers ([StickyHeaderHandler])
 *
 * just make sure to extend this class instead of the parent and include the sticky header
 * layout manager in your RecyclerView
 */
class StickyHeaderSectionedRecyclerViewAdapter : SectionedRecyclerViewAdapter(), StickyHeaderHandler {
    /**
     * Returns one entry per adapter position, so the sticky header layout manager can tell which
     * positions are headers. A section header is a StickyHeaderImpl, and each content item is a
     * null placeholder.
     */
    override fun getAdapterData(): List<*> {
        val data = mutableListOf<Any?>()
        copyOfSectionsMap
                .values
                .filter { it.isVisible }
                .forEach { section ->
                    if (section.hasHeader()) {
                        data.add(StickyHeaderImpl())
                    }
                    for (position in 0 until section.contentItemsTotal) {
                        data.add(null)
                    }
                }

        return data
    }

    /**
     * Empty marker type: the sticky header library only checks whether an entry implements
     * StickyHeader.
     */
    class StickyHeaderImpl : StickyHeader
}
