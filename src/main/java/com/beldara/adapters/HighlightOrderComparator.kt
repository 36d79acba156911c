/*
 * Orders highlight entries by their key's position in Constants.HIGHLIGHT_ORDER; keys absent from
 * it get index -1 and sort first.
 */
package com.beldara.adapters

import com.beldara.utils.Constants

internal object HighlightOrderComparator : Comparator<Map.Entry<String, List<String>>> {
    override fun compare(a: Map.Entry<String, List<String>>, b: Map.Entry<String, List<String>>): Int {
        return Constants.HIGHLIGHT_ORDER.indexOf(a.key) - Constants.HIGHLIGHT_ORDER.indexOf(b.key)
    }
}
