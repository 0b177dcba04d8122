/*
 * Draws a bitmap clipped to a circle. The bitmap is set as a clamped shader on an antialiased
 * paint. Each bounds change rescales the shader and recomputes the radius that draw then uses for
 * a circle centered at half the bounds width and height. Alpha and color filter go straight to the
 * shared paint.
 */
package com.evnelix.common.circle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class CircleBitmapDrawable extends Drawable {

    protected float radius;
    protected final int margin;
    protected final Paint paint;
    protected final BitmapShader shader;
    protected Bitmap bitmap;


    public CircleBitmapDrawable(Bitmap bitmap, int margin) {
        this.margin = margin;
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels, so any part of the circle beyond the scaled bitmap shows edge
        // colours instead of a tiled copy.
        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(this.shader);
    }


    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        Rect rectKey = getBounds();
        if (rectKey != null) {

            Matrix matrix = new Matrix();
            // Taking the larger of the two ratios makes the scaled bitmap cover the bounds on both
            // axes: for 200x100 bounds and a 100x100 bitmap the ratios are 2 and 1, so the scale
            // is 2 and the bitmap becomes 200x200.
            float f1 = (float) rectKey.width() / this.bitmap.getWidth();
            float f2 = (float) rectKey.height() / this.bitmap.getHeight();
            if (f1 > f2)
                f2 = f1;
            matrix.postScale(f2, f2);
            this.shader.setLocalMatrix(matrix);
        }
        Rect node = getBounds();
        // The radius is half the shorter side less the margin, so the 200x100 bounds with margin 4
        // give 50 - 4 = 46.
        if (node.width() < node.height())
            radius = (node.width() / 2.0F - this.margin);
        else
            radius = (node.height() / 2.0F - this.margin);
    }


    @Override
    public final void draw(Canvas canvas) {
        Rect rect = getBounds();
        canvas.drawCircle(rect.width() / 2.0F, rect.height() / 2.0F,
                this.radius, this.paint);
    }


    @Override
    public final int getOpacity() {
        // -3 is the value of PixelFormat.TRANSLUCENT, which tells the framework that pixels
        // outside the circle stay transparent.
        return -3;
    }


    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }


    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

}
