package com.evnelix.control.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evnelix.common.view.BitmapRotator;

/**
 * ImageView that shows one bitmap through a base matrix (fit to the view) and a user matrix
 * (zoom and pan), the base of the crop view.
 */
public class ImageViewTouchBase extends ImageView {
  protected Matrix baseMatrix = new Matrix();
  protected Matrix suppMatrix = new Matrix();
  private final Matrix displayMatrix = new Matrix();
  private final float[] matrixValues = new float[9];
  protected final BitmapRotator bitmapDisplayed = new BitmapRotator();
  protected float maxZoom = 4F;

  public ImageViewTouchBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Only with MATRIX does setImageMatrix take effect.
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  public void setImageBitmapResetBase(Bitmap bitmap) {
    bitmapDisplayed.setBitmap(bitmap);
    bitmapDisplayed.resetRotation();
    super.setImageBitmap(bitmap);
    suppMatrix.reset();
    // Before layout the width is 0; onLayout sets the base matrix then.
    if (bitmap != null && getWidth() > 0) {
      setBaseMatrix();
    }
    setImageMatrix(getImageViewMatrix());
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (bitmapDisplayed.getBitmap() != null) {
      setBaseMatrix();
      setImageMatrix(getImageViewMatrix());
    }
  }

  // Fits the bitmap into the view, never enlarging it past twice its size.
  private void setBaseMatrix() {
    float viewWidth = getWidth();
    float viewHeight = getHeight();
    float w = bitmapDisplayed.getRotatedWidth();
    float h = bitmapDisplayed.getRotatedHeight();
    baseMatrix.reset();
    // E.g. view 1080x1920, bitmap 2000x1500: scale 0.54. A 300x200 bitmap would get 3.6, capped at
    // 2.
    float scale = Math.min(Math.min(viewWidth / w, 2F), Math.min(viewHeight / h, 2F));
    // Rotate, then scale, then translate; the post order sets this.
    baseMatrix.postConcat(bitmapDisplayed.getRotationMatrix());
    baseMatrix.postScale(scale, scale);
    // E.g. the 2000x1500 case: x offset 0, y (1920 - 810) / 2 = 555.
    baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
  }

  protected Matrix getImageViewMatrix() {
    // User zoom and pan apply after the fit, in view coordinates.
    displayMatrix.set(baseMatrix);
    displayMatrix.postConcat(suppMatrix);
    return displayMatrix;
  }

  public float getScale() {
    suppMatrix.getValues(matrixValues);
    // suppMatrix only gets scales and translations here, so MSCALE_X is its zoom; 1 after a reset.
    return matrixValues[Matrix.MSCALE_X];
  }

  protected void zoomTo(float scale, float centerX, float centerY) {
    if (scale > maxZoom) {
      scale = maxZoom;
    }
    // Relative step, e.g. from 2 to 3 posts 1.5.
    float deltaScale = scale / getScale();
    suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
    setImageMatrix(getImageViewMatrix());
    center();
  }

  /**
   * Zooms to the given scale with the point (x, y) moved to the view centre.
   */
  protected void zoomToPoint(float scale, float x, float y) {
    float cx = getWidth() / 2F;
    float cy = getHeight() / 2F;
    // Pan first so the zoom happens around the centred point.
    panBy(cx - x, cy - y);
    zoomTo(scale, cx, cy);
  }

  protected void postTranslate(float dx, float dy) {
    suppMatrix.postTranslate(dx, dy);
  }

  protected void panBy(float dx, float dy) {
    postTranslate(dx, dy);
    setImageMatrix(getImageViewMatrix());
  }

  /**
   * Centres the image on an axis where it is smaller than the view, and otherwise pulls a
   * gap at an edge back.
   */
  protected void center() {
    Bitmap bitmap = bitmapDisplayed.getBitmap();
    if (bitmap == null) {
      return;
    }
    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    getImageViewMatrix().mapRect(rect);
    float deltaX = 0, deltaY = 0;
    int viewHeight = getHeight();
    if (rect.height() < viewHeight) {
      deltaY = (viewHeight - rect.height()) / 2 - rect.top;
    } else if (rect.top > 0) {
      deltaY = -rect.top;
    } else if (rect.bottom < viewHeight) {
      deltaY = viewHeight - rect.bottom;
    }
    int viewWidth = getWidth();
    if (rect.width() < viewWidth) {
      deltaX = (viewWidth - rect.width()) / 2 - rect.left;
    } else if (rect.left > 0) {
      deltaX = -rect.left;
    } else if (rect.right < viewWidth) {
      deltaX = viewWidth - rect.right;
    }
    postTranslate(deltaX, deltaY);
    setImageMatrix(getImageViewMatrix());
  }
}
