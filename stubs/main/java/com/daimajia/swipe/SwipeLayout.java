/*
 * Stand-in for SwipeLayout of the com.daimajia.swipe library, which is not served here.
 * A FrameLayout whose last child (the surface) can be dragged sideways, in the directions that are
 * enabled, by at most the width of its first child (the bottom view, revealed beneath it).
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view stays in place; PullOut: it moves in beside the surface. */
    public enum ShowMode { LayDown, PullOut }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    private boolean canSwipe(float dx) {
        return getChildCount() > 1 && (dx < 0 ? leftSwipeEnabled : dx > 0 && rightSwipeEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX() - getChildAt(getChildCount() - 1).getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = event.getX() - downX;
            dragging = Math.abs(dx) > touchSlop && canSwipe(dx);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2 || !leftSwipeEnabled && !rightSwipeEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX() - getChildAt(getChildCount() - 1).getTranslationX();
            return true;
        }
        float dx = event.getX() - downX;
        float max = getChildAt(0).getWidth();
        dx = canSwipe(dx) ? Math.max(-max, Math.min(max, dx)) : 0;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Let go past half the bottom view's width, it stays open; else it closes.
            dx = Math.abs(dx) > max / 2 ? Math.signum(dx) * max : 0;
            dragging = false;
        }
        moveSurface(dx);
        return true;
    }

    private void moveSurface(float dx) {
        View bottom = getChildAt(0);
        getChildAt(getChildCount() - 1).setTranslationX(dx);
        boolean pullOut = showMode == ShowMode.PullOut && dx != 0;
        bottom.setTranslationX(pullOut ? dx - Math.signum(dx) * bottom.getWidth() : 0);
    }
}
