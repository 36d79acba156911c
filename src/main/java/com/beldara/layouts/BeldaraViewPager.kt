/*
 * A ViewPager whose swiping can be switched off and whose page changes animate only between
 * neighbouring pages.
 */
package com.beldara.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

open class BeldaraViewPager : ViewPager {

    private var isPagingEnabled : Boolean = true

    constructor(context: Context) : super(context) { }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { }

    /**
     * While paging is disabled, both touch handlers return false, so the pager neither intercepts
     * nor consumes gestures.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.isPagingEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.isPagingEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    fun setPagingEnabled(b: Boolean) {
        this.isPagingEnabled = b
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        // The caller's smoothScroll flag is ignored: a move from page 2 to 3 animates, while a
        // move from 2 to 5 (a distance of 3) jumps directly.
        super.setCurrentItem(item, Math.abs(item - currentItem) < 2)
    }
}
