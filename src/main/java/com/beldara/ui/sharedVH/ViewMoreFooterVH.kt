/*
 * Binds a "view more" footer row: the title is always drawn at 17sp in the darkest gray, with a
 * right chevron in the same color, and the content view is shown or hidden. Hiding uses GONE, so
 * the hidden content takes no space in the layout.
 */
package com.beldara.ui.sharedVH

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.fonts.PBIcons
import com.joanzapata.iconify.widget.IconImageView
import com.beldara.R

class ViewMoreFooterVH(itemView: View): RecyclerView.ViewHolder(itemView){
    val contentView = itemView.findViewById<View>(R.id.viewContent)
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvFooter)
    private val ivChevron = itemView.findViewById<IconImageView>(R.id.ivChevron)

    fun bindItem(title: String, showContent: Boolean) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tvTitle.setTextColor(tvTitle.context.getColor(R.color.beldaraGrayDarkest))
        tvTitle.text = title
        
        ivChevron.setIcon(PBIcons.chevron_right)
        ivChevron.setIconColor(itemView.context.resources.getColor(R.color.beldaraGrayDarkest, null))
        
        contentView.visibility = if (showContent)
            View.VISIBLE
        else
            View.GONE
    }
}
