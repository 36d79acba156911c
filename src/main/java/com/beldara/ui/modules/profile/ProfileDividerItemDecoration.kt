/*
 * Reserves a gap under each row that is not tagged noSpaceAfter, then paints a gray line into that
 * gap. getItemOffsets and onDraw test the same tag, so a line is drawn only where space was made
 * for it.
 */
package com.beldara.ui.modules.profile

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
 * Draws a thin divider below each profile row. Rows tagged R.string.noSpaceAfter = true (headers,
 * empty states, a row followed by a header) get neither the gap nor the line.
 */
class ProfileDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.beldaraGrayLightest) }
    /**
     * Rounded dp can reach 0 on low-density screens, so max keeps the line at least 1 px; for
     * example, 1dp at density 0.4 rounds to 0 and becomes 1.
     */
    private val dividerHeight = Math.max(1, UIUtils.convertDpToPx(context, 1f))
    private val inset = UIUtils.convertDpToPx(context, 16f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.getTag(R.string.noSpaceAfter) != true) {
            outRect.bottom = dividerHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.getTag(R.string.noSpaceAfter) == true) continue
            // Adding translationY makes the line follow a row while it moves in an animation.
            val top = child.bottom + child.translationY
            // The line starts inset past the left padding and runs to the right padding, so it is
            // indented on the left only.
            c.drawRect((parent.paddingLeft + inset).toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + dividerHeight, paint)
        }
    }
}
