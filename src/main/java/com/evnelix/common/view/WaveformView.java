/*
 * Draws five sine curves across the view's vertical centre, each fading to nothing at both side
 * edges. It animates them by shifting a shared phase by -0.1875 at the end of every onDraw and
 * invalidating, so the view redraws continuously while shown. The first curve uses a fully opaque
 * 1 px stroke; the others use a 0.5 px stroke and grow fainter and flatter.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveformView extends View {

    private float strokeWidth = 1f;
    private float innerStrokeWidth = 0.5f;
    private float amplitudeScale = 0.0575f;

    private int waveColor = Color.DKGRAY;
    private int pointSpacing = 2;
    private int lineCount = 5;

    private float waveFrequency = 0.1875f;
    private float phaseStep = 0 - waveFrequency;
    private float phase = phaseStep;

    private float lastX;
    private float lastY;

    private Paint paint = new Paint();
    private Paint innerPaint;
    private Path path;

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(waveColor);

        innerPaint = new Paint();
        innerPaint.setStrokeWidth(innerStrokeWidth);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setColor(waveColor);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        float multiplier;
        for (int i = 0; i < lineCount; i++) {
            float halfHeight = h / 2.0f;
            float halfWidth = w / 2.0f;
            float maxAmp = halfHeight / 2.0f - 4.0f;
            // For i = 0 to 4, progress is 1, 0.8, 0.6, 0.4 and 0.2. That gives amplitude factors
            // 1, 0.7, 0.4, 0.1 and -0.2 (the last curve is inverted), and alphas 221, 187, 153 and
            // 119 for curves 1 to 4.
            float progress = 1.0f - (float) i * 1.0f / (float) lineCount;
            float normMultiplier = 1.5f * progress - 0.5f;
            float normalizedAmplitude = normMultiplier * amplitudeScale;
            multiplier = (float) Math.min(1f, (progress / 3f * 2f) + (1f / 3f));
            if (i != 0) {
                innerPaint.setAlpha((int) (255f * multiplier));
            }

            path.reset();
            for (int x = 0; x < pointSpacing + w; x += pointSpacing) {
                // The envelope 1 - ((x - w/2)/(w/2))^2 is 1 at the centre and 0 at both edges.
                // With h = 200, maxAmp is 46, and the first curve peaks 46 * 0.0575, about 2.6 px,
                // from the centre.
                float scaling = 1.0f / halfWidth * (x - halfWidth);
                scaling = (float) Math.pow(scaling, 2);
                scaling = 1.0f - scaling;
                scaling = scaling * maxAmp;

                float y = scaling * normalizedAmplitude;
                // The angle depends on x/w, so each curve spans about 1.7 cycles (0.1875 * 180 / π
                // is about 10.7 radians) whatever the width.
                y = (float) Math.sin(x * waveFrequency * 180 / (w * Math.PI) + phase) * y + halfHeight;
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }

            if (i == 0) {
                canvas.drawPath(path, paint);
            } else {
                canvas.drawPath(path, innerPaint);
            }
        }
        phase += phaseStep;
        invalidate();
    }
}
