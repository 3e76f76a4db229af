/*
 * Stand-in for SwipeListener of the com.github.pwittchen swipe library, whose plain (non-Rx) form
 * is not served here: the callbacks of Swipe, while a finger moves and once a swipe is done.
 */
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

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
