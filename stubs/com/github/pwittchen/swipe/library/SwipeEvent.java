// Stand-in for SwipeEvent of pwittchen's swipe library (com.github.pwittchen.swipe.library);
// no registry serves it.
package com.github.pwittchen.swipe.library;

public enum SwipeEvent {
    SWIPING_LEFT, SWIPING_RIGHT, SWIPED_LEFT, SWIPED_RIGHT
}
