/*
 * Draws a vertical stroke down the left edge of a RelativeLayout card, on top of its children, and
 * sends every touch to an optional listener. The stroke setters push the new colour or width into
 * the shared Paint and redraw.
 */
package com.beldara.ui.modules.orgchart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.beldara.utils.UIUtils

class OrgChartCardView : RelativeLayout {
    val paint = Paint()

    var strokeColor: Int = Color.TRANSPARENT
        set(value) {
            paint.color = value

            invalidate()
            field = value
        }
    var strokeWidth: Float = UIUtils.convertDpToPx(context, 2f).toFloat()
        set(value) {
            paint.strokeWidth = value

            invalidate()
            field = value
        }

    constructor(context: Context) : super(context) {
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
    }

    /**
     * Centring the line at x = strokeWidth / 2 keeps the whole stroke inside the view: a 4 px
     * stroke spans x 0 to 4.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        if (strokeWidth > 0 && paint.color != Color.TRANSPARENT) {
            canvas?.drawLine(
                strokeWidth / 2,
                0f,
                strokeWidth / 2,
                height.toFloat(),
                paint
            )
        }
    }

    interface OnSwipingChangedListener {
        fun onSwipingChanged(value: Boolean)
    }

    interface OnMotionListener {
        fun onMotion(event: MotionEvent)
    }

    var onMotionListener: OnMotionListener? = null

    /**
     * Super is never called, so children get no touches; returning true only while a listener is
     * set keeps the later events of a gesture coming here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onMotionListener?.onMotion(ev)
        return onMotionListener != null
    }
}
