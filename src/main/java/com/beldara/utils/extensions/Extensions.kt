package com.beldara.utils.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.beldara.listeners.SingleClickListener
import com.beldara.listeners.SingleLongClickListener

/**
 * A click listener that ignores a second tap within the double-tap timeout.
 */
fun View.singleClick(block: (View) -> Unit) {
    setOnClickListener(SingleClickListener(block))
}

fun View.singleLongClick(block: (View) -> Unit) {
    setOnLongClickListener(SingleLongClickListener(block))
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/**
 * Runs block when every argument is non-null; null otherwise.
 */
fun <T1 : Any, T2 : Any, R : Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? =
    if (p1 != null && p2 != null) block(p1, p2) else null

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? =
    if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
