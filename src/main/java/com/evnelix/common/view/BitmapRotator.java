/*
 * Holds a bitmap and a rotation in degrees, and derives the rotated size and a matrix that draws
 * the bitmap rotated within that size. The size getters need a bitmap set first.
 */
package com.evnelix.common.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapRotator {
    private Bitmap bitmap = null;
    private int rotation = 0;

    public final void resetRotation() {
        rotation = 0;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmapToRotate) {
        bitmap = bitmapToRotate;
    }

    public final Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Moves the centre to the origin, rotates, then moves it to the centre of the rotated
            // box: a 200x100 bitmap at 90 degrees turns about (100,50) and lands centred at
            // (50,100).
            int anchorX = bitmap.getWidth() / 2;
            int anchorY = bitmap.getHeight() / 2;
            matrix.preTranslate(-anchorX, -anchorY);
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    private boolean isSideways() {
        return ((rotation / 90) % 2) != 0;
    }

    public final int getRotatedHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public final int getRotatedWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
}
