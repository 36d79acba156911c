/*
 * Wraps a click lambda so that any tap arriving within the system double-tap timeout of the last
 * accepted tap is dropped.
 */
package com.beldara.listeners

import android.view.View
import android.view.ViewConfiguration

class SingleClickListener(val click: (View) -> Unit) : View.OnClickListener {
    companion object {
        private val DOUBLE_CLICK_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
    }
    /**
     * Because this starts at 0, the first tap always passes, and rejected taps do not update it.
     */
    private var lastClick = 0L

    override fun onClick(v: View) {
        if (this.getLastClickTimeout() > DOUBLE_CLICK_TIMEOUT) {
            this.lastClick = System.currentTimeMillis()
            this.click.invoke(v)
        }
    }

    private fun getLastClickTimeout(): Long {
        return System.currentTimeMillis() - this.lastClick
    }
}
