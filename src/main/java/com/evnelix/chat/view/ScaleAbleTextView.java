/*
 * A TextView whose onDraw first draws the text normally. Then, between a canvas save and restore,
 * it concatenates a scale about the view centre using the scale field, which is fixed at 1.0.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class ScaleAbleTextView extends TextView {

	private float scale = 1.0f;
	
	public ScaleAbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		Log.d("sample_dev", "onDraw");
		super.onDraw(canvas);
		
		Matrix matrix = canvas.getMatrix();
		int width = getWidth();
		int height = getHeight();
		// setScale replaces the copied matrix with a pure scale about the centre; for example,
		// width 200 and height 60 give a pivot of (100, 30).
		matrix.setScale(scale, scale, width / 2, height/ 2);
		canvas.concat(matrix);
		canvas.restore();
		canvas.save();
	}
}
