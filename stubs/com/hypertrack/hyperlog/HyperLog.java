// Stand-in for HyperLog (com.hypertrack.hyperlog); no registry serves it. Messages go to
// android.util.Log when at or above the set level; the upload URL is kept, nothing is uploaded.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

public final class HyperLog {
    private static int logLevel = Log.VERBOSE;
    private static String url;

    private HyperLog() {
    }

    public static void initialize(Context context) {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setURL(String url) {
        HyperLog.url = url;
    }

    public static void v(String tag, String message) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        if (logLevel <= Log.DEBUG) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (logLevel <= Log.INFO) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (logLevel <= Log.ERROR) Log.e(tag, message);
    }
}
