// Stand-in for Swipe of pwittchen's swipe library (com.github.pwittchen.swipe.library);
// no registry serves it.
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

/**
 * Turns touch events into swipe callbacks. A move further than swipingThreshold pixels from the
 * down point reports "swiping"; a lift further than swipedThreshold reports "swiped". The larger
 * of the horizontal and vertical distances decides the direction. Screen (raw) coordinates are
 * used, so a view that moves under the finger does not shorten the distance.
 */
public class Swipe {
    private final int swipingThreshold;
    private final int swipedThreshold;
    private SwipeListener listener;
    private float downX;
    private float downY;

    public Swipe(int swipingThreshold, int swipedThreshold) {
        this.swipingThreshold = swipingThreshold;
        this.swipedThreshold = swipedThreshold;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** Returns true when the event produced a callback. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return report(event, swipingThreshold, false);
            case MotionEvent.ACTION_UP:
                return report(event, swipedThreshold, true);
            default:
                return false;
        }
    }

    private boolean report(MotionEvent event, int threshold, boolean swiped) {
        if (listener == null) return false;
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) <= threshold) return false;
            if (dx < 0) {
                if (swiped) listener.onSwipedLeft(event); else listener.onSwipingLeft(event);
            } else {
                if (swiped) listener.onSwipedRight(event); else listener.onSwipingRight(event);
            }
        } else {
            if (Math.abs(dy) <= threshold) return false;
            if (dy < 0) {
                if (swiped) listener.onSwipedUp(event); else listener.onSwipingUp(event);
            } else {
                if (swiped) listener.onSwipedDown(event); else listener.onSwipingDown(event);
            }
        }
        return true;
    }
}
