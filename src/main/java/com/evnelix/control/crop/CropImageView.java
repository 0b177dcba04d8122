/*
 * Image view that draws HighlightView crop boxes over the zoomable image and lets the user move or
 * resize them by touch. Layout, zoomTo and postTranslate each carry the image transform into every
 * highlight's matrix, so the boxes stay on the same part of the image. A touch down picks the
 * touched highlight, each move drags it and pans to keep it in view, and lifting the finger zooms
 * onto it.
 */
package com.evnelix.control.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
  ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
  HighlightView activeHighlight = null;
  int activeEdge;
  /**
   * Must be a CropPhoto, since onTouchEvent casts it to read busy.
   */
  Context context;

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (bitmapDisplayed.getBitmap() != null) {
      for(HighlightView hv: highlights) {
        hv.matrix.set(getImageMatrix());
        hv.invalidate();
       
        if (hv.focused) {
          zoomToHighlight(hv);
        }
      }
    }
  }

  @Override
  protected final void zoomTo(float scale, float centerX, float centerY) {
    super.zoomTo(scale, centerX, centerY);
    for(HighlightView hv: highlights) {
      hv.matrix.set(getImageMatrix());
      hv.invalidate();
    }
  }
  @Override
  protected final void postTranslate(float dx, float dy) {
    super.postTranslate(dx, dy);
    for (int i = 0; i < highlights.size(); i++) {
      HighlightView hv = highlights.get(i);
      hv.matrix.postTranslate(dx, dy);
      hv.invalidate();
    }
  }
 /**
  * Position of the previous event; each move sends the distance from here, not from the down
  * point.
  */
 float lastX,lastY;
  
 
  @Override
  public boolean onTouchEvent(MotionEvent event) {
	  
	  if(((CropPhoto)context).busy){
		  return false;
	  }
	  
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        for (int i = 0; i < highlights.size(); i++) {
          HighlightView hv = highlights.get(i);
          int edge = hv.getHit(event.getX(), event.getY());
          // 1 means the touch missed this highlight
          if (edge != 1) {
            activeEdge = edge;
            activeHighlight = hv;        			
        	lastX = event.getX();
        	lastY = event.getY();
            // 32 selects moving, any other hit resizes
            activeHighlight.setMode((edge == 32) ? HighlightView.Mode.MOVE : HighlightView.Mode.GROW);
            break;
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        if (activeHighlight != null) {
          zoomToHighlight(activeHighlight);
          activeHighlight.setMode(HighlightView.Mode.NONE);
        }
        activeHighlight = null;
        break;
      case MotionEvent.ACTION_MOVE:
        if (activeHighlight != null) {     			
          activeHighlight.handleMotion(activeEdge, event.getX()-lastX, event.getY()-lastY);
          lastX = event.getX();
          lastY = event.getY();
          keepInside(activeHighlight);
        }
        break;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        center();
        break;
      case MotionEvent.ACTION_MOVE:
        // center() runs on every move only at scale exactly 1; when zoomed in, it runs only on up.
        if (getScale() == 1F) {

        	center();
        }
        break;
    }
    return true;
  }

  /**
   * Pans by how far drawRect overhangs the view's edges. With zero padding, distanceX1 is positive
   * only for a left overhang and distanceX2 is negative only for a right one: with no left
   * overhang, right 480 and r.right 500, retX is -20. A left or top overhang wins when both sides
   * overhang.
   */
  private void keepInside(HighlightView hv) {
	  Rect r = hv.drawRect;
	  int paddingX = 0;
	  int paddingY = 0;

	  int distanceX1 = Math.max(paddingX, this.getLeft() - r.left);
	  int distanceX2 = Math.min(paddingX, this.getRight() - r.right);
	  int distanceY1 = Math.max(paddingY, this.getTop() - r.top);
	  int distanceY2 = Math.min(paddingY, this.getBottom() - r.bottom);

	  int retX = (distanceX1 != 0) ? distanceX1 : distanceX2;
	  int retY = (distanceY1 != 0) ? distanceY1 : distanceY2;
	  if (retX != 0 || retY != 0)
		  panBy(retX, retY);
  }
  /**
   * Targets the box filling 60% of the view in its tighter direction. Example: a 600×800 view and
   * a 200×200 box at scale 1 give min(1.8, 2.4) = 1.8; (1.8 - 1) / 1.8 ≈ 0.44 exceeds 0.1, so it
   * zooms. Math.max keeps the target at 1 or more.
   */
  private void zoomToHighlight(HighlightView hv) {
    Rect r = hv.drawRect;
    float dx = r.width();
    float dy = r.height();
    float vw = getWidth();
    float vh = getHeight();
    float scaleX = vw / dx * 0.6F;
    float scaleY = vh / dy * 0.6F;

    float scale = Math.min(scaleX, scaleY);
    scale = getScale()*scale;
    scale = Math.max(1, scale);

    if (Math.abs(scale - getScale()) / scale > 0.1) {
      float[] coordinates = new float[] { hv.cropRect.centerX(), hv.cropRect.centerY() };
      getImageMatrix().mapPoints(coordinates);
      zoomToPoint(scale, coordinates[0], coordinates[1]);
    }
    keepInside(hv);
  }

  @Override
  protected void onDraw(Canvas canvas) {
	  // Null entries are skipped, and an exception from any draw ends this frame's drawing without
	  // reaching the caller.
	  try
	  {
		  super.onDraw(canvas);
		  for (HighlightView hv: highlights) {
			  if(hv!=null)
			  {
				  hv.draw(canvas);
			  }
		  }
	  }
	  catch (Exception e) {
	  }
   
  }
}
