/*
 * Draws outlined text by keeping a second TextView that is never added to the hierarchy and whose
 * paint is set to stroke style. That view mirrors this one's layout params, measurement and
 * bounds. Its text is copied over during measuring. In onDraw it is painted first, under this
 * view's normal fill text, so the stroke shows as a border around the glyphs.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    private TextView strokeView = null;

    /**
     * The default outline color is white until setStrokeColor changes it.
     */
    private int strokeColor = Color.parseColor("#ffffff");

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        init();
    }

    public final void setStrokeColor(int strokColor) {
        strokeColor = strokColor;
        strokeView.setTextColor(strokColor);
        invalidate();
    }

    private void init() {
        TextPaint tp1 = strokeView.getPaint();
        // A 2 pixel stroke, split across the glyph edge, gives the visible outline around the
        // fill.
        tp1.setStrokeWidth(2);
        tp1.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        // Gravity is copied only once, at construction.
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = strokeView.getText();
        // The outline view's text is refreshed only here, when it differs from this view's text,
        // so both measure the same string.
        if (tt == null || !tt.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the fill text covers its inner half.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }
}
