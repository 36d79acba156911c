// Stand-in for com.hypertrack:hyperlog (not served by any registry): logs through android.util.Log at or above
// the set level. The remote log upload (setURL) is a service that is not rebuilt: the URL is only kept.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

public final class HyperLog {
    private static int logLevel = Log.WARN;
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
        log(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    private static void log(int level, String tag, String message) {
        if (level >= logLevel) {
            Log.println(level, tag, message);
        }
    }
}
