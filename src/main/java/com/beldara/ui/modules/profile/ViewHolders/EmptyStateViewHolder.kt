/*
 * Shows an empty-state row: bindView tags the item view with true under R.string.noSpaceAfter,
 * sets the title text and puts a gray icon-font drawable into the image view.
 */
package com.beldara.ui.modules.profile.ViewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.PBIcons
import com.beldara.R

/**
 * Both views are looked up once at construction, so the inflated layout must contain both ids.
 */
class EmptyStateViewHolder(var v: View) : RecyclerView.ViewHolder(v) {
    var tvStateTitle: TextView = v.findViewById(R.id.tv_empty_state_title)
    var ivIcon: ImageView = v.findViewById(R.id.iv_view_holder_icon)
    fun bindView(title: String, icon: PBIcons) {
        itemView.setTag(R.string.noSpaceAfter, true)
        tvStateTitle.text = title
        // The font icon is drawn 50dp square in beldaraGray.
        var iconDrawable = IconDrawable(v.context, icon)
                .color(v.resources.getColor(R.color.beldaraGray, null)).sizeDp(v.context, 50)
        ivIcon.setImageDrawable(iconDrawable)
    }
}
