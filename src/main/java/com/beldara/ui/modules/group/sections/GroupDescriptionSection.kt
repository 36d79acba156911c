/*
 * Shows a group's description as one rounded, light-gray row: the text given at construction is
 * written into a SectionTextVH at each bind.
 */
package com.beldara.ui.modules.group.sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldara.R
import com.beldara.ui.sharedVH.SectionTextVH
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class GroupDescriptionSection(val text: String) :
    StatelessSection(SectionParameters.builder().itemResourceId(R.layout.section_text_view).build()) {
    /**
     * One row only; the text is not checked, so an empty string still yields an empty row.
     */
    override fun getContentItemsTotal(): Int = 1

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return SectionTextVH(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SectionTextVH -> {
                holder.bindItem(text)
                // Setting the background here, on every bind, replaces whatever background the
                // section_text_view layout gives the row, so the rounded gray look comes from this
                // section.
                holder.itemView.background =
                    holder.itemView.context.getDrawable(R.drawable.beldara_gray_lightest_rounded_corners)
            }
        }
    }

}
