/*
 * Runs the callback on a long press unless skipNext is set; skipNext suppresses exactly one long
 * press and then resets itself.
 */
package com.beldara.ui.modules.orgchart.adapters

import android.view.GestureDetector
import android.view.MotionEvent

class LongPressGestureListener(val callback: () -> Unit) : GestureDetector.SimpleOnGestureListener() {
    var skipNext: Boolean = false

    override fun onLongPress(e: MotionEvent) {
        if (!skipNext) callback.invoke()
        skipNext = false
    }
}
