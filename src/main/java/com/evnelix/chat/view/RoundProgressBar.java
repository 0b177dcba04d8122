/*
 * Draws a circular progress indicator: a background ring, the progress as an arc starting at the
 * top, and, in the stroke style, an optional centred percentage. Colors, ring width, text size,
 * maximum, text visibility and style come from styled attributes read once in the constructor.
 * setProgress clamps the value and posts a redraw, and onDraw then renders everything from the
 * view width.
 */
package com.evnelix.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evnelix.R;

public class RoundProgressBar extends View {
	private int roundColor;  
	private int roundProgressColor;  
	private int textColor;  
	private float textSize;  
	private float roundWidth;  
	/**
	 * Defaults to 100; onDraw divides by it.
	 */
	private int max;  
	private int progress;  
	private boolean textIsDisplayable;  
	/**
	 * 0 draws a stroked arc plus the text, 1 draws a filled pie slice with no text, and any other
	 * value draws only the background ring.
	 */
	private int style;
	
	private Paint paint = new  Paint();  

	public RoundProgressBar(Context context) {  
		this(context, null);  
	}  

	public RoundProgressBar(Context context, AttributeSet attrs) {  
		this(context, attrs, 0);  
	}  

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
		// The styleable attributes are read by index. Each default applies when its attribute is
		// absent. K has no text color: the percent text is drawn in the progress color.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.K);  
		roundColor = mTypedArray.getColor(1, 0xFFFF0000);  
		roundProgressColor = mTypedArray.getColor(2, 0xFF00FF00);  
		textColor = roundProgressColor;
		textSize = mTypedArray.getDimension(6, 15);  
		roundWidth = mTypedArray.getDimension(3, 5);  
		max = mTypedArray.getInteger(0, 100);  
		textIsDisplayable = mTypedArray.getBoolean(5, true);  
		style = mTypedArray.getInt(4, 0);
		mTypedArray.recycle();  
	}  

	@SuppressLint("DrawAllocation")
	@Override  
	protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);    

		int centre = getWidth()/2; 
		// The ring is centred at half the width and inset by half the stroke so it fits inside;
		// for example, width 100 and roundWidth 5 give centre 50 and radius 47. Height is not
		// used; the circle is placed by width alone.
		int radius = (int) (centre - roundWidth/2);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);  
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint); 

		paint.setStrokeWidth(0);  
		paint.setColor(textColor);  
		paint.setTextSize(textSize);  
		paint.setTypeface(Typeface.DEFAULT_BOLD);  
		// The percentage is truncated, so progress 30 of max 120 gives 25. Anything below 1% gives
		// 0, and then the text is not drawn.
		int percent = (int)(((float)progress / (float)max) * 100);  
		float textWidth = paint.measureText(percent + "%");   

		if(textIsDisplayable && percent != 0 && style == 0){  
			// Text is centred horizontally, with its baseline half the text size below the centre.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize/2, paint);  
		}  

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);  
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		switch (style){
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			// The sweep uses integer math, so it moves in whole degrees; progress 1 of 1000 gives
			// 0.
			canvas.drawArc(oval, 270, 360 * progress / max, false, paint);  
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A pie with zero progress is not drawn.
			if(progress != 0){
				canvas.drawArc(oval, 270, (float) progress / max * 360, true, paint);  
			}
			break;
		default:
		    break;
		}
	}  
	
	/**
	 * Negative values throw, and values above max are clamped to max. postInvalidate lets this be
	 * called off the UI thread.
	 */
	public final synchronized void setProgress(int progress) {
        if (progress < 0) {  
            throw new IllegalArgumentException("progress not less than 0");  
        }  
        if(progress > max){  
            progress = max;  
        }  
        if(progress <= max){  
            this.progress = progress;  
            postInvalidate();  
        }  
    }  
}
