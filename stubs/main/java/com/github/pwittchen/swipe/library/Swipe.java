/*
 * Stand-in for Swipe of the com.github.pwittchen swipe library, whose plain (non-Rx) form is not
 * served here. It hands on to the served swipe-rx2, which tells the swipes apart from the touch
 * events dispatched to it, and passes its callbacks to a SwipeListener.
 */
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

public class Swipe {

    private final com.github.pwittchen.swipe.library.rx2.Swipe swipe =
            new com.github.pwittchen.swipe.library.rx2.Swipe();

    public void setListener(SwipeListener listener) {
        swipe.setListener(new com.github.pwittchen.swipe.library.rx2.SwipeListener() {
            @Override
            public void onSwipingLeft(MotionEvent event) {
                listener.onSwipingLeft(event);
            }

            @Override
            public boolean onSwipedLeft(MotionEvent event) {
                listener.onSwipedLeft(event);
                return false;
            }

            @Override
            public void onSwipingRight(MotionEvent event) {
                listener.onSwipingRight(event);
            }

            @Override
            public boolean onSwipedRight(MotionEvent event) {
                listener.onSwipedRight(event);
                return false;
            }

            @Override
            public void onSwipingUp(MotionEvent event) {
                listener.onSwipingUp(event);
            }

            @Override
            public boolean onSwipedUp(MotionEvent event) {
                listener.onSwipedUp(event);
                return false;
            }

            @Override
            public void onSwipingDown(MotionEvent event) {
                listener.onSwipingDown(event);
            }

            @Override
            public boolean onSwipedDown(MotionEvent event) {
                listener.onSwipedDown(event);
                return false;
            }
        });
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return swipe.dispatchTouchEvent(event);
    }
}
