// Stand-in for StickyHeaderHandler of the StickyHeaders library (com.brandongogetap.stickyheaders);
// no registry serves it.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    /** One entry per adapter position; header rows are StickyHeader instances. */
    List<?> getAdapterData();
}
