package com.evnelix.chat.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页圆点指示器：当前页实心深色，其余浅色
 */
public class CircleFlowsIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public CircleFlowsIndicator(Context context) {
		super(context);
	}

	public CircleFlowsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlowsCount(int count) {
		this.count = count;
		// This keeps current in range when the page count drops, and 0 pages resets it to 0.
		if (current >= count) {
			current = 0;
		}
		invalidate();
	}

	public void setCurrent(int index) {
		current = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A single page shows no dots.
		if (count <= 1) {
			return;
		}
		float radius = getResources().getDisplayMetrics().density * 3;
		float gap = radius * 4;
		// The dots are centred, with radius 3 dp and spacing 12 dp. At density 2, three dots span
		// 48 px and start at (width − 48) / 2.
		float start = (getWidth() - gap * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(start + gap * i, y, radius, paint);
		}
	}
}
