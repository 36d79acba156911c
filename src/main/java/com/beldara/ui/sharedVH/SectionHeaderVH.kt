/*
 * Binds one list section header. bindItem styles the title and shows a "more" label only when
 * count exceeds one. The label, when present, navigates from the dashboard to the recognition list
 * on tap.
 */
package com.beldara.ui.sharedVH

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.utils.find
import com.beldara.utils.extensions.singleClick
import com.segment.analytics.Properties

class SectionHeaderVH(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tvTitle: TextView = itemView.find(R.id.tvTitle)
    /**
     * This view can be absent from the inflated layout, so every use below is null-safe and a
     * layout without it still binds the title.
     */
    private val tvViewMore: TextView? = itemView.findViewById(R.id.tvViewMore)

    fun bindItem(title: String, count: Int = 0) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
        tvTitle.setTextColor(tvTitle.context.getColor(R.color.beldaraGrayDarkest))
        tvTitle.text = title

        // A count of 0 or 1 hides the label; a count of 3 shows it as "3 more  {caret-right}".
        if (count > 1) {
            tvViewMore?.visibility = View.VISIBLE
            tvViewMore?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
            tvViewMore?.setTextColor(tvViewMore.context.getColor(R.color.beldaraGrayDark))
            tvViewMore?.text = "$count more  {caret-right}"
        } else {
            tvViewMore?.visibility = View.GONE
        }

        // The click listener is attached even when the label is hidden.
        tvViewMore?.singleClick {
            val properties = Properties().apply {
                putValue("action", "single_tap")
                putValue("widget", "view_more_recognitions")
                putValue("destination", "Recognition List Screen")
            }

            Navigation.findNavController(itemView)
                    .navigate(R.id.dashboard_to_beldaraRecognitionistFragment)
        }
    }
}
