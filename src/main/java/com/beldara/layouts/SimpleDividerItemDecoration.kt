/*
 * Draws a separator for each child: getItemOffsets reserves the gap below each row, and onDraw
 * paints it with the separator colour.
 */
package com.beldara.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.beldara.R

/**
 * Draws a 1dp separator line under every row of a vertical list, across the list's padded width.
 */
class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = context.resources.getColor(R.color.beldara_item_seperator, null) }
    /**
     * This is one dp rounded, but never below 1px; for example, density 2.625 gives 3px.
     */
    private val dividerHeight = Math.max(1, Math.round(context.resources.displayMetrics.density))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Reserving the space below each item makes the line fill a gap instead of covering the
        // item.
        outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The line starts below the child's bottom margin, where its reserved offset begins.
            val top = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin).toFloat()
            c.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
