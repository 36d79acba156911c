/*
 * Wraps one Canvas, passing save straight through to it. isFor matches by reference identity, so
 * only that exact Canvas object counts, not an equal one.
 */
package com.sleepbot.datetimepicker.canvassaveproxy;

import android.graphics.Canvas;
import android.util.Log;

public class AndroidPCanvasSaveProxy implements CanvasSaveProxy {
    private static final String TAG = CanvasSaveProxy.class.getSimpleName();

    private final Canvas mCanvas;

    /**
     * The constructor is package-private, so only classes in this package can create a proxy.
     */
    AndroidPCanvasSaveProxy(Canvas canvas) {
        Log.d(TAG, "New AndroidPCanvasSaveProxy");
        mCanvas = canvas;
    }

    @Override
    public int save() {
        return mCanvas.save();
    }

    @Override
    public boolean isFor(Canvas canvas) {
        return (canvas == mCanvas);
    }
}
