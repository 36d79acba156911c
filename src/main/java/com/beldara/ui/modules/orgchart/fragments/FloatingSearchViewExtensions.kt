package com.beldara.ui.modules.orgchart.fragments

import androidx.cardview.widget.CardView

import com.arlib.floatingsearchview.FloatingSearchView

/**
 * FloatingSearchView 2.1.1 has no setter for the elevation of its query card, so the card is
 * looked up by its id in the library layout.
 */
fun FloatingSearchView.setSearchQueryElevation(elevation: Float) {
    findViewById<CardView>(com.arlib.floatingsearchview.R.id.search_query_section).cardElevation = elevation
}
