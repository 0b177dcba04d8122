package com.evnelix.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.evnelix.view.adapter.DragAdapter;

/**
 * 可拖动排序的相册格子：按住一张图片拖到另一格松开，图片就移到那一格（DragAdapter.moveItem）。
 * 拖动过程中列表没有滚动时才算拖动，其他触摸照常处理。
 */
public class GragGridView extends GridView {

    private int dragStartPosition = INVALID_POSITION;
    private int downFirstVisible;
    private int downFirstTop;
    private boolean dragEnabled;

    public GragGridView(Context context) {
        super(context);
    }

    public GragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 打开拖动排序 */
    public void init() {
        dragEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The grid behaves as a plain GridView until init() is called and the adapter is a
        // DragAdapter.
        if (!dragEnabled || !(getAdapter() instanceof DragAdapter)) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start cell and scroll position are recorded so ACTION_UP can tell a drag from a
            // scroll.
            dragStartPosition = pointToPosition(x, y);
            downFirstVisible = getFirstVisiblePosition();
            View first = getChildAt(0);
            downFirstTop = first == null ? 0 : first.getTop();
            break;
        case MotionEvent.ACTION_UP:
            int dropPosition = pointToPosition(x, y);
            View top = getChildAt(0);
            // The list has scrolled if the first visible item or its top changed since the down
            // event. A scrolled gesture is never taken as a drop.
            boolean scrolled = getFirstVisiblePosition() != downFirstVisible
                    || (top != null && top.getTop() != downFirstTop);
            // A move needs valid start and drop cells that differ. Releasing on the same cell or
            // outside the items falls through as a normal touch.
            if (dragStartPosition != INVALID_POSITION && dropPosition != INVALID_POSITION
                    && dropPosition != dragStartPosition && !scrolled) {
                int from = dragStartPosition;
                dragStartPosition = INVALID_POSITION;
                // The grid receives a cancel instead of the up event, so releasing does not also
                // fire an item click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // The copy obtained above is recycled here.
                cancel.recycle();
                ((DragAdapter) getAdapter()).moveItem(from, dropPosition);
                return true;
            }
            // The start cell is reset so it never carries into the next gesture.
            dragStartPosition = INVALID_POSITION;
            break;
        case MotionEvent.ACTION_CANCEL:
            dragStartPosition = INVALID_POSITION;
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
}
