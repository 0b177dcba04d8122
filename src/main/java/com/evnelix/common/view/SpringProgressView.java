package com.evnelix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条：底色一条，已完成部分用渐变色填充，进度为 0~100 的百分比
 */
public class SpringProgressView extends View {

	private static final float MAX_PROGRESS = 100f;

	private int[] colors = { 0xffff6e3b, 0xffff3b63 };
	private int backgroundColor = 0xffcccbcb;
	private float progress;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param colors 进度部分的渐变色（至少两个）
	 * @param backgroundColor 底色
	 */
	public void setColors(int[] colors, int backgroundColor) {
		this.colors = colors;
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	public void setProgress(float progress) {
		// Clamped to 0..100: 150 draws a full bar, -5 draws only the background.
		this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Half the height as corner radius gives round ends.
		float radius = height / 2f;

		// Clears the shader from the previous draw, which would otherwise paint the background
		// too.
		paint.setShader(null);
		paint.setColor(backgroundColor);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float section = progress / MAX_PROGRESS;
		if (section <= 0f) {
			return;
		}
		// Example: width 300 and progress 40 give a 120 px fill; the gradient spans only the
		// filled part, so its last color is always at the current end.
		float right = width * section;
		rect.set(0, 0, right, height);
		// A single color is drawn flat; LinearGradient needs at least two colors.
		if (colors.length > 1) {
			paint.setShader(new LinearGradient(0, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
		} else {
			paint.setColor(colors[0]);
		}
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
