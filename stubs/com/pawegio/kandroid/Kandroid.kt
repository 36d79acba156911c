// Stand-in for the parts of kandroid (com.pawegio.kandroid) the app calls; no registry serves it.
package com.pawegio.kandroid

import android.os.Handler
import android.os.Looper
import android.view.View

/** findViewById with the view type taken from the call site. */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(id: Int): T = findViewById<View>(id) as T

/** Runs [action] on a new background thread. */
fun runAsync(action: () -> Unit) = Thread(Runnable(action)).start()

/** Runs [action] after [delayMillis] on the looper of the calling thread. */
fun runDelayed(delayMillis: Long, action: () -> Unit) {
    Handler(Looper.myLooper()!!).postDelayed(Runnable(action), delayMillis)
}

/** Runs [action] after [delayMillis] on the main thread. */
fun runDelayedOnUiThread(delayMillis: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(Runnable(action), delayMillis)
}

/** Runs [action] now when on the main thread, otherwise posts it there. */
fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action()
    else Handler(Looper.getMainLooper()).post(Runnable(action))
}
