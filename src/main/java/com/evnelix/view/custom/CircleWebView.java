package com.evnelix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角的WebView（聊天页的活动弹窗）：内容裁剪成圆角矩形。
 */
public class CircleWebView extends WebView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CircleWebView(Context context) {
        super(context);
    }

    public CircleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 10 dp in pixels; for example, 20 px at density 2.
        float radius = 10 * getResources().getDisplayMetrics().density;
        // The canvas is translated by the scroll offset, so the bounds must include it or the
        // rounded clip would scroll away with the content.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
