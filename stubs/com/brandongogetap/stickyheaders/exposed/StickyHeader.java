// Stand-in for StickyHeader of the StickyHeaders library (com.brandongogetap.stickyheaders);
// no registry serves it.
package com.brandongogetap.stickyheaders.exposed;

/** Marks the adapter data entries whose rows stick to the top while their part of the list shows. */
public interface StickyHeader {
}
