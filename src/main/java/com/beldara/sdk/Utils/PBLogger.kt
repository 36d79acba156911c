/*
 * Holds a single logger that sends messages at five levels to HyperLog under one fixed tag.
 * HyperLog is set up once, on the object's first use, before any message is written.
 */
package com.beldara.sdk.Utils

import android.util.Log
import com.hypertrack.hyperlog.HyperLog
import net.vrallev.android.context.AppContext

object PBLogger {

    private var TAG = "com.beldara"

    init {
        // The init block runs on first access to PBLogger, so AppContext.get() must already return
        // a usable context by then.
        HyperLog.initialize(AppContext.get())
        // Log.ERROR is the level HyperLog is given; v, i, w and d calls go through the same
        // configured instance.
        HyperLog.setLogLevel(Log.ERROR)
        HyperLog.setURL("logs.example:6515")
    }

    /**
     * Prints out verbose log
     * @param message message to print
     */
    fun v(message : String) {
        HyperLog.v(TAG,message)
    }

    fun i(message : String) {
        HyperLog.i(TAG,message)
    }

    fun w(message : String) {
        HyperLog.w(TAG,message)
    }

    fun e(message : String) {
        HyperLog.e(TAG,message)
    }

    fun d(message : String) {
        HyperLog.d(TAG,message)
    }
}
