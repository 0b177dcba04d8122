package com.evnelix.control.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle drawn over CropImageView. cropRect is in bitmap coordinates, drawRect is the
 * same rectangle on screen (through matrix). getHit gives 1 for a miss, 32 inside, otherwise the
 * edges near the touch (2 left, 4 right, 8 top, 16 bottom).
 */
public class HighlightView {
  /**
   * GROW_NONE is 1 and stays set in edge hits, e.g. near the top-left corner getHit gives 1|2|8 =
   * 11. handleMotion tests edges by bit.
   */
  public static final int GROW_NONE = 1;
  public static final int GROW_LEFT_EDGE = 2;
  public static final int GROW_RIGHT_EDGE = 4;
  public static final int GROW_TOP_EDGE = 8;
  public static final int GROW_BOTTOM_EDGE = 16;
  public static final int MOVE = 32;

  enum Mode { NONE, MOVE, GROW }

  private final View context;
  Matrix matrix;
  boolean focused;
  Rect drawRect;
  RectF cropRect;
  private RectF imageRect;
  private boolean maintainAspectRatio;
  /**
   * Width over height of the starting rectangle, kept by growBy when the ratio is locked.
   */
  private float initialAspectRatio;
  private Mode mode = Mode.NONE;
  private final Paint focusPaint = new Paint();
  private final Paint outlinePaint = new Paint();

  public HighlightView(View context) {
    this.context = context;
  }

  public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
    // A copy: later changes to the passed matrix do not move the rectangle until matrix is
    // reassigned.
    this.matrix = new Matrix(m);
    this.cropRect = cropRect;
    this.imageRect = new RectF(imageRect);
    this.maintainAspectRatio = maintainAspectRatio;
    this.initialAspectRatio = cropRect.width() / cropRect.height();
    this.drawRect = computeLayout();
    focusPaint.setARGB(125, 50, 50, 50);
    outlinePaint.setStrokeWidth(3F);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setAntiAlias(true);
    outlinePaint.setARGB(0xFF, 0xFF, 0x8A, 0x00);
    focused = true;
  }

  public void setMode(Mode mode) {
    if (mode != this.mode) {
      this.mode = mode;
      context.invalidate();
    }
  }

  public int getHit(float x, float y) {
    Rect r = computeLayout();
    // Screen pixels of slack around each edge.
    final float hysteresis = 20F;
    boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
    boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
    int retval = GROW_NONE;
    if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) retval |= GROW_LEFT_EDGE;
    if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) retval |= GROW_RIGHT_EDGE;
    if ((Math.abs(r.top - y) < hysteresis) && horizCheck) retval |= GROW_TOP_EDGE;
    if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) retval |= GROW_BOTTOM_EDGE;
    // MOVE only when no edge is near, so edges win inside the 20 px band.
    if (retval == GROW_NONE && r.contains((int) x, (int) y)) retval = MOVE;
    return retval;
  }

  /**
   * dx, dy are screen pixels; they are turned into bitmap pixels before moving or growing.
   */
  void handleMotion(int edge, float dx, float dy) {
    Rect r = computeLayout();
    if (edge == GROW_NONE) {
      return;
    } else if (edge == MOVE) {
      // E.g. a 400 px wide crop drawn 200 px wide: a 10 px drag moves it 20 bitmap pixels.
      moveBy(dx * (cropRect.width() / r.width()), dy * (cropRect.height() / r.height()));
    } else {
      // Drop the axis that was not grabbed, so a side edge changes only the width.
      if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) dx = 0;
      if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) dy = 0;
      float xDelta = dx * (cropRect.width() / r.width());
      float yDelta = dy * (cropRect.height() / r.height());
      // growBy grows both sides evenly, so dragging the left or top edge outward (negative delta)
      // must count as growth.
      growBy((((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1) * xDelta,
          (((edge & GROW_TOP_EDGE) != 0) ? -1 : 1) * yDelta);
    }
  }

  void moveBy(float dx, float dy) {
    cropRect.offset(dx, dy);
    // Pushes back inside the image: first off the left/top, then off the right/bottom.
    cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
    cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
    invalidate();
    context.invalidate();
  }

  void growBy(float dx, float dy) {
    if (maintainAspectRatio) {
      if (dx != 0) {
        // With a locked ratio one axis drives the other, e.g. ratio 16/9, dx 16 gives dy 9.
        dy = dx / initialAspectRatio;
      } else if (dy != 0) {
        dx = dy * initialAspectRatio;
      }
    }
    RectF r = new RectF(cropRect);
    // Never grows past the image, and never below 25 bitmap pixels.
    if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
      dx = (imageRect.width() - r.width()) / 2F;
      if (maintainAspectRatio) dy = dx / initialAspectRatio;
    }
    if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
      dy = (imageRect.height() - r.height()) / 2F;
      if (maintainAspectRatio) dx = dy * initialAspectRatio;
    }
    r.inset(-dx, -dy);
    final float widthCap = 25F;
    if (r.width() < widthCap) {
      r.inset(-(widthCap - r.width()) / 2F, 0F);
    }
    // E.g. locked ratio 2 gives a minimum height of 12.5.
    float heightCap = maintainAspectRatio ? (widthCap / initialAspectRatio) : widthCap;
    if (r.height() < heightCap) {
      r.inset(0F, -(heightCap - r.height()) / 2F);
    }
    // An edge that went past the image is shifted back, not shrunk.
    if (r.left < imageRect.left) {
      r.offset(imageRect.left - r.left, 0F);
    } else if (r.right > imageRect.right) {
      r.offset(-(r.right - imageRect.right), 0);
    }
    if (r.top < imageRect.top) {
      r.offset(0F, imageRect.top - r.top);
    } else if (r.bottom > imageRect.bottom) {
      r.offset(0F, -(r.bottom - imageRect.bottom));
    }
    cropRect.set(r);
    invalidate();
    context.invalidate();
  }

  /**
   * The crop rectangle in bitmap pixels.
   */
  public Rect getCropRect() {
    // Casts drop the fraction, e.g. 10.7 becomes 10.
    return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
  }

  private Rect computeLayout() {
    RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
    matrix.mapRect(r);
    return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
  }

  public void invalidate() {
    // draw uses only drawRect, so this must follow every change of cropRect or matrix.
    drawRect = computeLayout();
  }

  /**
   * Darkens everything outside the crop rectangle and outlines it.
   */
  protected void draw(Canvas canvas) {
    canvas.save();
    Path path = new Path();
    path.addRect(new RectF(drawRect), Path.Direction.CW);
    Rect viewDrawingRect = new Rect();
    context.getDrawingRect(viewDrawingRect);
    // Clip away the rectangle so only the outside is darkened.
    canvas.clipPath(path, Region.Op.DIFFERENCE);
    canvas.drawRect(viewDrawingRect, focusPaint);
    // Restore first so the outline is not clipped away.
    canvas.restore();
    canvas.drawPath(path, outlinePaint);
  }
}
