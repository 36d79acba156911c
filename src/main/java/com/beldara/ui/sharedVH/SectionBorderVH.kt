/*
 * Holds a row view for a list and binds no data to it.
 */
package com.beldara.ui.sharedVH

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SectionBorderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
