package com.evnelix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音播放时的波形：一条正弦曲线，播放进度推进 waveOffset（每次加 waveStep），
 * 振幅 amplitude 取当前音量（0~1，相对半个控件高度）
 */
public class DrawWaverView extends View {

	/** 相位（弧度） */
	public float waveOffset = 0;
	/** 每次更新相位前进的量 */
	public float waveStep = 0.5f;
	/** 振幅，0~1 */
	public float amplitude = 0.01f;

	private static final int WAVE_COUNT = 2; // 控件宽度内的周期数
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DrawWaverView(Context context) {
		super(context);
		init();
	}

	public DrawWaverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFFFF3B63);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		float centerY = height / 2f;
		// Amplitude is clamped to 0..1 and scaled to half the height minus the stroke width so
		// peaks are not clipped: height 100 with stroke 4 allows 46 px.
		float a = Math.min(1f, Math.max(0f, amplitude)) * (centerY - paint.getStrokeWidth());
		// Spreads WAVE_COUNT full periods over the width: width 400 gives 4π/400 ≈ 0.0314 rad per
		// pixel.
		double k = 2 * Math.PI * WAVE_COUNT / width;
		path.reset();
		path.moveTo(0, (float) (centerY + a * Math.sin(waveOffset)));
		// A point every 2 px; with an odd width the path stops one pixel short of the edge.
		for (int x = 2; x <= width; x += 2) {
			path.lineTo(x, (float) (centerY + a * Math.sin(k * x + waveOffset)));
		}
		canvas.drawPath(path, paint);
	}
}
