/*
 * Adds a fixed, single-row divider section drawn from the section_border layout; the row carries
 * no data, so nothing happens at bind time.
 */
package com.beldara.ui.modules.group.sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.ui.sharedVH.SectionBorderVH
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class GroupBorderSection :
    StatelessSection(SectionParameters.builder().itemResourceId(R.layout.section_border).build()) {

    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionBorderVH(view)
    }

    /**
     * The border row has nothing to bind, so the holder is left exactly as it was created.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return
    }
}
