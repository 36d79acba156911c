/*
 * Binds a sticky section header's title, applying the same 17sp size and darkest gray color as
 * SectionHeaderVH, with no "more" label or navigation.
 */
package com.beldara.ui.sharedVH

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.utils.find

class StickySectionHeaderVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView = itemView.find(R.id.tvTitle)

    fun bindItem(title: String) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
        tvTitle.setTextColor(tvTitle.context.getColor(R.color.beldaraGrayDarkest))
        tvTitle.text = title
    }
}
