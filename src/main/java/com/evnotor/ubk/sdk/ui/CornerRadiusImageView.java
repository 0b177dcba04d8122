/*
 * Network image view that draws itself with rounded corners. Each draw renders the normal image
 * into an offscreen bitmap of the stored width and height. It then clears everything outside a
 * rounded rectangle of that size and copies the bitmap to the real canvas, offset by the parent's
 * padding. The size comes from setMetric and is overwritten by each onMeasure; a non-zero
 * per-corner radius overrides the shared radius for its corner.
 */
package com.evnotor.ubk.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evnotor.ubk.sdk.base.net.ubk.NetworkImageView;

public class CornerRadiusImageView extends NetworkImageView {
	/**
	 * Size of the offscreen bitmap and of the clip rectangle; draw returns early when either is 0.
	 */
	private int width = 1;
	private int height = 1;

	/**
	 * Shared radius for corners whose own radius is 0. initRadius multiplies it by density while
	 * it is still 0, so only setRadius gives it a value, and that value is not density-scaled.
	 */
	private float radius = 0;
	private float aspectRatio = 1f;
	private float radiusTopLeft=0f;
	private float radiusTopRight = 0f;
	private float radiusBottomLeft = 0f;
	private float radiusBottomRight = 0f;

	public CornerRadiusImageView(Context context) {
		super(context);
		initRadius(context, null);
	}

	
	private void initRadius(Context context, AttributeSet attrs) {
		final float densityMultiplier = context.getResources()
				.getDisplayMetrics().density;

		radius = (int) (radius * densityMultiplier);
	}

	private void clipCorners(Canvas canvas) {
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		Path path = new Path();

		// Four x,y radius pairs with both values of each pair equal, so each corner is circular; a
		// non-zero per-corner value replaces the shared radius in its pair.
		float[] radii = new float[8];
				
		radii[0] = radius;
		radii[1] = radius;
		radii[2] = radius;
		radii[3] = radius;
		radii[4] = radius;
		radii[5] = radius;
		radii[6] = radius;
		radii[7] = radius;
		
		if (radiusTopLeft != 0) {
			radii[0] = radiusTopLeft;
			radii[1] = radiusTopLeft;
		}
		
		if (radiusTopRight != 0) {
			radii[2] = radiusTopRight;
			radii[3] = radiusTopRight;
		}
		
		if (radiusBottomLeft != 0) {
			radii[4] = radiusBottomLeft;
            radii[5] = radiusBottomLeft;
		}
		
		if (radiusBottomRight != 0) {
			radii[6] = radiusBottomRight;
            radii[7] = radiusBottomRight;
		}
		
		path.addRoundRect(new RectF(0,0,width,height), radii , Path.Direction.CW);

		// INVERSE_WINDING makes the path cover everything outside the rounded rectangle, and the
		// CLEAR paint erases those pixels to transparent.
		path.setFillType(Path.FillType.INVERSE_WINDING);
	
		canvas.drawPath(path, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		// Bitmap.createBitmap throws for a zero size, so nothing is drawn.
		if(height == 0 || width == 0) {
			return;
		}
 
		// The cast requires a ViewGroup parent. The bitmap is shifted right by the integer mean of
		// left and right padding and down by the top padding; for example, padding 10 and 30 gives
		// x = 20.
		int paddingLeft = ((ViewGroup) getParent()).getPaddingLeft();
		int paddingTop = ((ViewGroup) getParent()).getPaddingTop();
		int paddingRight = ((ViewGroup) getParent()).getPaddingRight();
		
		// Create a new, empty bitmap
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
	
		// Drawing into the offscreen canvas limits the corner clearing to this view's own pixels.
		super.draw(c);

		Paint paint = new Paint();	
		paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	
		clipCorners(c);

		paint.setXfermode(null);
        
		canvas.drawBitmap(bitmap, (paddingRight + paddingLeft)/2, paddingTop, paint);
			
		// A new bitmap is made on every draw; a software canvas is done with it once drawn, while a
		// hardware canvas only records it, so it is left to the garbage collector there.
		if (!canvas.isHardwareAccelerated()) {
			bitmap.recycle();
		}
		
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public float getRadius() {
		return radius;
	}

	public float getRadiusBottomLeft() {
		return radiusBottomLeft;
	}
	
	public float getRadiusBottomRight() {
		return radiusBottomRight;
	}

	public float getRadiusTopLeft() {
		return radiusTopLeft;
	}

	public float getRadiusTopRight() {
		return radiusTopRight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  	    // Takes the spec sizes whatever their mode and replaces any setMetric values; an
  	    // UNSPECIFIED spec can carry size 0, which makes draw skip the view.
  	    int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        
		width = w;
		height = h;

		setMeasuredDimension(width, height);
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	
	/**
	 * Sets the bitmap and clip size until the next measure pass overwrites them.
	 */
	public void setMetric(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setRadius(final float radius) {
		this.radius = radius;
	}

	public void setRadiusBottomLeft(float radiusBottomLeft) {
		this.radiusBottomLeft = radiusBottomLeft;
	}
	

	public void setRadiusBottomRight(float radiusBottomRight) {
		this.radiusBottomRight = radiusBottomRight;
	}

	public void setRadiusTopLeft(float radiusTopLeft) {
		this.radiusTopLeft = radiusTopLeft;
	}

	public void setRadiusTopRight(float radiusTopRight) {
		this.radiusTopRight = radiusTopRight;
	}
	
}
