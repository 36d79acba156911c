// Stand-in for SwipeListener of pwittchen's swipe library (com.github.pwittchen.swipe.library);
// no registry serves it.
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

/** "Swiping" calls come while the finger moves, "swiped" calls when it is lifted. */
public interface SwipeListener {
    void onSwipingLeft(MotionEvent event);

    void onSwipedLeft(MotionEvent event);

    void onSwipingRight(MotionEvent event);

    void onSwipedRight(MotionEvent event);

    void onSwipingUp(MotionEvent event);

    void onSwipedUp(MotionEvent event);

    void onSwipingDown(MotionEvent event);

    void onSwipedDown(MotionEvent event);
}
