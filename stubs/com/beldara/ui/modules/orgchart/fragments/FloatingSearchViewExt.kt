// Stand-in for FloatingSearchView.setSearchQueryElevation(float), a member of the floatingsearchview
// fork the app was written against; the served com.github.arimorty:floatingsearchview 2.1.1 lacks it.
// Declared in the calling fragment's package, so BeldaraOrgChartFragment needs no import.
package com.beldara.ui.modules.orgchart.fragments

import androidx.cardview.widget.CardView
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.R

/** Sets the elevation (in pixels) of the card that holds the search query. */
fun FloatingSearchView.setSearchQueryElevation(elevation: Float) {
    findViewById<CardView>(R.id.search_query_section).cardElevation = elevation
}
