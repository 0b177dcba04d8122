/*
 * Draws a source drawable cut to the shape of a mask drawable, then the normal ImageView content
 * on top. Both resource ids come from the first two attributes of R.styleable.B, and their bitmaps
 * are decoded once in the constructor. onDraw blends them in an offscreen layer with DST_IN so
 * only the mask's opaque area of the source survives.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnelix.R;

public class MaskImage extends ImageView {

	private int sourceResId = 0;
	private int maskResId = 0;
	private Bitmap sourceBitmap;
	private Bitmap maskBitmap;
	
	public MaskImage(Context context , AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.B, 0, 0);
		// Index 0 is the source and index 1 the mask; a missing attribute gives 0 and no bitmap.
		sourceResId = a.getResourceId(0, 0);
		maskResId = a.getResourceId(1, 0);
		a.recycle();

		sourceBitmap = BitmapFactory.decodeResource(getResources(), sourceResId);
		maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only the source is decoded again if missing; a null mask skips the masked drawing on
		// every frame.
		if(sourceBitmap == null){
			sourceBitmap = BitmapFactory.decodeResource(getResources(), sourceResId);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the pixels already in the layer (the source) only where the mask has alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		if (sourceBitmap != null && maskBitmap != null) {
			// The offscreen layer confines the blend to the two bitmaps; without it DST_IN would
			// also cut whatever the canvas already held.
			int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
			canvas.drawBitmap(maskBitmap, 0, 0, paint);
			canvas.restoreToCount(sc);
		}
		paint.setXfermode(null);
		
		super.onDraw(canvas); 
	}
}
