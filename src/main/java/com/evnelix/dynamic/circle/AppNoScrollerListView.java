/*
 * A ListView that measures itself tall enough to show all of its rows and sorts each touch gesture
 * into horizontal or vertical once the finger passes the touch slop. ACTION_DOWN resets the state
 * and records the start point. Each ACTION_MOVE compares the movement from that point with the
 * slop, and the first axis to pass it claims dragState for the rest of the gesture. A gesture that
 * turns out horizontal calls the listener at most once. Every event on an enabled view is then
 * passed on to the normal ListView handling.
 */
package com.evnelix.dynamic.circle;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class AppNoScrollerListView extends ListView {
    public interface OnHorizontalTouchListener {
        void onHorizonalTouchEvent();

    }

    /**
     * Looks up the pointer's index in this event and returns -1 when the id is not present;
     * callers treat -1 as "no coordinate".
     */
    private static float getPointerX(MotionEvent event, int id) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(event, id);
        if (activePointerIndex < 0) {
            return -1.0f;
        }
        return MotionEventCompat.getX(event, activePointerIndex);
    }

    private static float getPointerY(MotionEvent event, int id) {
        int activePointerIndex = MotionEventCompat.findPointerIndex(event, id);
        if (activePointerIndex < 0) {
            return -1.0f;
        }
        return MotionEventCompat.getY(event, activePointerIndex);
    }

    private int activePointerId;
    /**
     * Once it leaves -1, only ACTION_DOWN, ACTION_UP or ACTION_CANCEL sets it back, so the first
     * axis past the slop wins for the whole gesture.
     */
    private int dragState = -1; // -1 none ;0 vertical 1 horizontal
    private int STATE_VERTICAL = 0;
    private int STATE_HORIZONTAL = 1;
    private boolean isHorizontalScrolling; // is the horizontal scrolling
    private float initialX;
    private float initialY;
    private boolean isVerticalScrolling;
    /**
     * Reset on each ACTION_DOWN; it makes the listener fire at most once per gesture.
     */
    private boolean horizontalEventSent = false;
    private int touchSlop;
    /**
     * May be null, in which case horizontal gestures are still tracked but nothing is notified.
     */
    public OnHorizontalTouchListener horizontalTouchListener;

    public AppNoScrollerListView(Context context) {
        this(context, null);
    }

    public AppNoScrollerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppNoScrollerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The slop is a distance in pixels scaled for the device; movement within it is not
        // treated as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, so AT_MOST with
        // it lets the ListView measure every row and report the full content height instead of
        // scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // The pointer at index 0 of the down event is tracked for the rest of the gesture.
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                horizontalEventSent = false;
                isVerticalScrolling = false;
                isHorizontalScrolling = false;
                dragState = -1;
                final float x = getPointerX(event, activePointerId);
                final float y = getPointerY(event, activePointerId);
                // If the pointer cannot be found, the down event is dropped without reaching
                // ListView.
                if (y == -1.0f) {
                    return false;
                }
                initialX = x;
                initialY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dragState = -1;
                isHorizontalScrolling = false;
                isVerticalScrolling = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    final float x = getPointerX(event, activePointerId);
                    final float dx = x - initialX;
                    final float absDx = Math.abs(dx);
                    // Horizontal is tested before vertical, so a single move that passes both
                    // slops becomes horizontal; with slop 16, dx 30 and dy 40 gives
                    // STATE_HORIZONTAL.
                    if (absDx > touchSlop && !isHorizontalScrolling && dragState == -1) {
                        dragState = STATE_HORIZONTAL;
                        isHorizontalScrolling = true;
                    }
                    final float y = getPointerY(event, activePointerId);
                    if (y == -1.0f) {
                        return false;
                    }
                    final float dy = y - initialY;
                    // A move past the slop in either vertical direction sets the vertical state.
                    if (Math.abs(dy) > touchSlop && !isVerticalScrolling && dragState == -1) {
                        dragState = STATE_VERTICAL;
                        isVerticalScrolling = true;
                    }
                } else {
                    return false;
                }
            }
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
                // Checked after the state update, so the move that first passes the horizontal
                // slop is the one that notifies.
                if (!isVerticalScrolling && isHorizontalScrolling && !horizontalEventSent) {
                    if (horizontalTouchListener != null) {
                        horizontalTouchListener.onHorizonalTouchEvent();
                        horizontalEventSent = true;
                    }
                }
            }
            // The event still reaches ListView, so normal scrolling and item clicks keep working.
            return super.onTouchEvent(event);
        }
        return false;
    }
}
