/*
 * Applies the same throttling to long clicks: a long press within the double-tap timeout of the
 * last accepted one is ignored.
 */
package com.beldara.listeners

import android.view.View
import android.view.ViewConfiguration

class SingleLongClickListener(val click: (View) -> Unit) : View.OnLongClickListener {
    companion object {
        private val DOUBLE_CLICK_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
    }
    private var lastClick = 0L

    override fun onLongClick(v: View): Boolean {
        if (this.getLastClickTimeout() > DOUBLE_CLICK_TIMEOUT) {
            this.lastClick = System.currentTimeMillis()
            this.click.invoke(v)
            return true
        }
        // Returning false leaves the throttled event unconsumed, so the view may also handle it as
        // an ordinary click.
        return false
    }

    private fun getLastClickTimeout(): Long {
        return System.currentTimeMillis() - this.lastClick
    }
}
