/*
 * Item decoration that keeps a strip of at least one pixel below each row of the list and paints
 * it across the list's width minus its horizontal padding.
 */
package com.beldara.ui.modules.editprofile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.beldara.R
import com.beldara.utils.UIUtils

/**
 * Draws a thin divider between the rows of the profile editor.
 */
class EditProfileDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.beldaraGrayLightest) }
    /**
     * Never less than one pixel, even where 1dp rounds down to 0.
     */
    private val dividerHeight = Math.max(1, UIUtils.convertDpToPx(context, 1f))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Space is reserved below every row, the last one included.
        outRect.bottom = dividerHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            // Adding translationY keeps the line attached to rows that are moving in an animation.
            val top = parent.getChildAt(i).bottom + parent.getChildAt(i).translationY
            c.drawRect(parent.paddingLeft.toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + dividerHeight, paint)
        }
    }
}
