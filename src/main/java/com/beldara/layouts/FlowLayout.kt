/*
 * Measures and places children in two passes that follow the same wrapping rule: onMeasure sums
 * row widths and heights to size the layout, and onLayout repeats the walk with the measured sizes
 * to position each child. The two loops must stay in step, or children will be placed where no
 * space was measured for them.
 */
package com.beldara.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each child's LayoutParams give the gap after it and below its row.
 */
class FlowLayout : ViewGroup {

    /**
     * Spacing is fixed at construction, and both dimensions are always WRAP_CONTENT.
     */
    class LayoutParams(val horizontalSpacing: Int, val verticalSpacing: Int) :
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        /**
         * Rows wrap only under EXACTLY or AT_MOST; when unspecified, every child goes on one row.
         */
        val bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val childWidthSpec = if (bounded) MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                             else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(childWidthSpec, childHeightSpec)
            val lp = child.layoutParams as LayoutParams
            // The x > 0 test means a child wider than the row takes a row of its own rather than
            // leaving an empty row before it. For example, with maxWidth 100 and widths 60 then 50
            // at spacing 10, x becomes 70, and 70 + 50 > 100 wraps the second child.
            if (bounded && x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            // This is taken before the spacing is added, so a row's trailing horizontal gap never
            // widens the layout; the example above gives widest 60.
            widest = Math.max(widest, x + child.measuredWidth)
            x += child.measuredWidth + lp.horizontalSpacing
            rowHeight = Math.max(rowHeight, child.measuredHeight + lp.verticalSpacing)
        }
        /**
         * rowHeight already includes verticalSpacing, so the last row's gap counts in the height.
         */
        setMeasuredDimension(
                resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            // This wraps against the actual laid-out width, whatever the measure mode was.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + lp.horizontalSpacing
            rowHeight = Math.max(rowHeight, child.measuredHeight + lp.verticalSpacing)
        }
    }

    /**
     * Children added with any other params are converted by generateLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(0, 0)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(0, 0)

    /**
     * Any given params, from XML or code, become zero spacing.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = LayoutParams(0, 0)
}
