package com.evnelix.view.custom.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.common.view.XScrollView;

/**
 * 资料页的滚动视图（仿Path）：滚到顶部后继续下拉，顶部的背景区域被拉高（拉动距离的一半），松手后恢复。
 * 滚动时把滚动距离告诉 ScrollListener，用于标题栏背景渐显。
 */
public class MyScrollViewForPath extends XScrollView {

    public interface ScrollListener {
        void onScroll(int y);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int t);
    }

    public interface CanScrollChecker {
        boolean isScrollEnabled(MotionEvent ev);
    }

    private View centerView;
    private View headView;
    private View mainView;
    private ScrollListener scrollListener;
    private CanScrollChecker canScrollChecker;
    private int centerHeight = -1;
    private float lastY = -1;
    private boolean stretching;

    public MyScrollViewForPath(Context context) {
        super(context);
    }

    public MyScrollViewForPath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        lastY = -1;
        stretching = false;
    }

    /** center：被拉高的顶部区域，head：头像，main：内容 */
    public void setViews(View center, View head, View main) {
        this.centerView = center;
        this.headView = head;
        this.mainView = main;
        this.centerHeight = -1;
    }

    public void setHeaderViews(View center, View head, View main) {
        setViews(center, head, main);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setCanScrollChecker(CanScrollChecker checker) {
        this.canScrollChecker = checker;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (centerView == null || (canScrollChecker != null && !canScrollChecker.isScrollEnabled(ev))) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // 内容还没滚到顶部时，拉伸从到达顶部的那一点算起
            if (lastY < 0 || getScrollY() > 0) {
                lastY = ev.getY();
            }
            float dy = ev.getY() - lastY;
            if (getScrollY() == 0 && (dy > 0 || stretching)) {
                if (centerHeight < 0) {
                    centerHeight = centerView.getHeight();
                }
                stretching = dy > 0;
                setCenterHeight(centerHeight + (int) Math.max(dy, 0) / 2);
                if (stretching) {
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastY = -1;
            if (stretching) {
                stretching = false;
                setCenterHeight(centerHeight);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void setCenterHeight(int height) {
        ViewGroup.LayoutParams params = centerView.getLayoutParams();
        if (params != null && height > 0) {
            params.height = height;
            centerView.setLayoutParams(params);
        }
    }
}
