// Stand-in for CanvasSaveProxy of the patched datetimepicker fork
// (com.sleepbot.datetimepicker.canvassaveproxy); the served datetimepicker 0.0.2 has no such package.
package com.sleepbot.datetimepicker.canvassaveproxy;

import android.graphics.Canvas;

/** Saves the state of one Canvas. */
public interface CanvasSaveProxy {
    int save();

    /** True when this proxy wraps the given canvas. */
    boolean isFor(Canvas canvas);
}
