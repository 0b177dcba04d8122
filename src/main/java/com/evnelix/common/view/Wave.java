/*
 * Animates two filled sine waves, one drawn over the other, by rebuilding their paths in a
 * runnable that reposts itself about every 16 ms and then drawing them in onDraw. Callers set the
 * colors and call setWaveParams with levels 1 to 3, then call initPaints. The wave geometry is
 * captured on the first window focus once the width is known. The loop starts when the window
 * becomes visible and stops when it is GONE. Both waves share amplitude, frequency and speed and
 * differ only in starting phase and alpha.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.R;

class Wave extends View {

    /**
     * Alpha values out of 255, applied after the colors in initPaints.
     */
    public final int aboveAlpha = 50;

    public final int blowAlpha = 30;

    /**
     * Wavelength expressed as a multiple of the view's width.
     */
    private float waveMultiple;

    private int aboveWaveColor;

    private int blowWaveColor;

    private int amplitude;

    private float phaseStep;

    /**
     * The left, right and bottom edges are captured from the view's position in its parent when
     * focus is first gained.
     */
    private int left;

    private int right;

    private int bottom;

    private float abovePhase;

    private float blowPhase;

    private float waveLength;

    /**
     * Set to right + xStep so the last sample falls past the right edge.
     */
    private float maxX;

    /**
     * Horizontal spacing in pixels between sampled points of each curve.
     */
    private final float xStep = 20;

    private final double twoPi = 2 * Math.PI;

    private double angularFrequency;

    private Path abovePath;

    private Path blowPath;

    private Paint abovePaint;

    private Paint blowPaint;

    private RedrawTask redrawTask;

    // 波形高度
    private final int heightLevel1 = 16;

    private final int heightLevel2 = 8;

    private final int heightLevel3 = 5;

    // 波长：n个控件宽度
    private final float multipleLevel1 = 1.5F;

    private final float multipleLevel2 = 1.0F;

    private final float multipleLevel3 = 0.5F;

    // 频率
    private final float frequencyLevel1 = 0.13F;

    private final float frequencyLevel2 = 0.09F;

    private final float frequencyLevel3 = 0.05F;

    private final class RedrawTask implements Runnable {
        @Override
        public void run() {
            // Locks on the view while both paths are rebuilt.
            synchronized (Wave.this) {
                long currentTimeMillis = System.currentTimeMillis();

                abovePath.reset();
                blowPath.reset();

                if (blowPhase > Float.MAX_VALUE)
                    blowPhase = 0.0F;
                else
                    blowPhase += phaseStep;

                if (abovePhase > Float.MAX_VALUE)
                    abovePhase = 0.0F;
                else
                    abovePhase += phaseStep;
                // Each path starts at the bottom-left, follows the curve and ends at the
                // bottom-right, so the fill covers the area under the wave.
                abovePath.moveTo(left, bottom);
                for (float x = 0; x <= maxX; x += xStep) {
                    // y runs from 0 to 2 × amplitude, which matches the view height set in
                    // setWaveParams. For example, an amplitude of 16 gives values between 0 and
                    // 32.
                    float y = (float) (amplitude * Math.sin(angularFrequency
                            * x + abovePhase) + amplitude);
                    abovePath.lineTo(x, y);
                }
                abovePath.lineTo(right, bottom);

                blowPath.moveTo(left, bottom);
                for (float x = 0; x <= maxX; x += xStep) {
                    float y = (float) (amplitude * Math.sin(angularFrequency
                            * x + blowPhase) + amplitude);
                    blowPath.lineTo(x, y);
                }
                blowPath.lineTo(right, bottom);

                invalidate();

                // The next frame waits for whatever remains of a 16 ms budget. A rebuild that
                // takes 5 ms waits 11 ms, and one that takes longer than 16 ms reposts with no
                // delay.
                long delta = 16 - (System.currentTimeMillis() - currentTimeMillis);
                postDelayed(this, delta < 0 ? 0 : delta);
            }
        }
    }

    public Wave(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.waveViewStyle);
    }

    public Wave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        abovePath = new Path();
        blowPath = new Path();
        abovePaint = new Paint();
        blowPaint = new Paint();

        abovePhase = 0.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(blowPath, blowPaint);
        canvas.drawPath(abovePath, abovePaint);
    }

    public final void setAboveWaveColor(int color) {
        aboveWaveColor = color;
    }

    public final void setBlowWaveColor(int color) {
        blowWaveColor = color;
    }

    /** 设置曲线参数 */
    public final void setWaveParams(int multiple, int heightRes, int speedRes) {
        // Levels outside 1 to 3 match no case and leave the wavelength multiple, amplitude and
        // speed at 0.
        float waveLength2 = 0.0F;
        switch (multiple) {
            case 1: {
                waveLength2 = multipleLevel1;
                break;
            }
            case 2: {
                waveLength2 = multipleLevel2;
                break;
            }
            case 3: {
                waveLength2 = multipleLevel3;
                break;
            }
        }
        this.waveMultiple = (float) (waveLength2);

        int amplitude2 = 0;
        switch (heightRes) {
            case 1: {
                amplitude2 = heightLevel1;
                break;
            }
            case 2: {
                amplitude2 = heightLevel2;
                break;
            }
            case 3: {
                amplitude2 = heightLevel3;
                break;
            }
        }

        amplitude = amplitude2;

        float phaseStep = 0.0F;

        switch (speedRes) {
            case 1: {
                phaseStep = frequencyLevel1;
                break;
            }
            case 2: {
                phaseStep = frequencyLevel2;
                break;
            }
            case 3: {
                phaseStep = frequencyLevel3;
                break;
            }
        }
        this.phaseStep = phaseStep;

        // The lower wave starts out of phase with the upper one by 0.4 radians per amplitude
        // pixel. Level 1 gives 16 × 0.4 = 6.4.
        blowPhase = amplitude * 0.4F;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                2 * amplitude);
        setLayoutParams(lp);
    }

    /**
     * Must run after both colors are set. setAlpha then replaces each color's alpha with 50 or 30.
     */
    public final void initPaints() {
        abovePaint.setColor(aboveWaveColor);
        abovePaint.setAlpha(aboveAlpha);
        abovePaint.setStyle(Paint.Style.FILL);
        abovePaint.setAntiAlias(true);

        blowPaint.setColor(blowWaveColor);
        blowPaint.setAlpha(blowAlpha);
        blowPaint.setStyle(Paint.Style.FILL);
        blowPaint.setAntiAlias(true);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any visibility other than GONE cancels the pending task and posts a new one, so only one
        // redraw loop runs at a time.
        if (View.GONE == visibility) {
            removeCallbacks(redrawTask);
        } else {
            this.removeCallbacks(this.redrawTask);
            this.redrawTask = new RedrawTask();
            this.post(this.redrawTask);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The waveLength == 0 check makes this run once. For example, a width of 720 with multiple
        // 1.5 gives a wavelength of 1080 and an angular frequency of 2π/1080, about 0.0058 radians
        // per pixel.
        if (hasWindowFocus && waveLength == 0 && getWidth() != 0) {
            waveLength = (float) (getWidth() * waveMultiple);

            left = getLeft();
            right = getRight();
            bottom = getBottom();

            maxX = right + xStep;
            angularFrequency = twoPi / waveLength;
        }
    }
}
