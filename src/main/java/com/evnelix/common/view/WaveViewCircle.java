/*
 * Draws an icon bitmap scaled to 54dp and, clipped to the circle inscribed in it, two translucent
 * wave fills whose level follows progress (higher is fuller). A ticker posted on attach rebuilds
 * both wave paths every 40 ms from the progress and two advancing phases, invalidates, and reposts
 * itself until removeCallbacks runs on detach; onDraw only paints the latest paths. The view's
 * size is fixed to the scaled bitmap's height, and progress is kept across state saving through
 * SavedState.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.evnelix.R;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;

public class WaveViewCircle extends View {
    /**
     * Alphas are out of 255: about 70% for the front wave and 40% for the back wave.
     */
    private final int frontAlpha = 178;
    private final int backAlpha = 102;
    private final int defaultFrontColor = Color.WHITE;
    private final int defaultBackColor = Color.WHITE;
    private final int defaultProgress = 80;
    private final int waveStepScale = 35;
    private final int waveAmplitudeValue = 15;
    private final float waveStep = 0.5f;
    /**
     * 35 * 0.5 = 17.5 px, so wave sampling runs one step past the right edge of the circle.
     */
    private final float waveExtent = waveStepScale * waveStep;

    private Bitmap bitmap;

    private int circleSize;
    private int frontColor = defaultFrontColor;
    private int backColor = defaultBackColor;
    private int progress = defaultProgress;
    private int waveOffset;
    private int imageResId;
    private float frontPhase = 0f;
    /**
     * Both phases advance by the same phaseSpeed, so the back wave stays 4 radians ahead of the
     * front one.
     */
    private float backPhase = 4f;
    private float phaseSpeed = 0.15f;

    private Path frontWavePath = new Path();
    private Path backWavePath = new Path();
    private Path clipPath = new Path();

    private WaveCircleTicker ticker;
    private Paint frontPaint = new Paint();
    private Paint backPaint = new Paint();
    private Paint bitmapPaint;

    public WaveViewCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveViewCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is the front colour, 1 the back colour, 2 the icon resource and 3 the progress.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ac, defStyle, 0);
        frontColor = attributes.getColor(0, defaultFrontColor);
        backColor = attributes.getColor(1, defaultBackColor);
        progress = attributes.getInteger(3, defaultProgress);
        imageResId = attributes.getResourceId(2, R.drawable.ms_lt_call);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        // setProgress caps the value at 100 but lets negative values through.
        setProgress(progress);

        frontPaint.setColor(frontColor);
        // setAlpha must follow setColor, because setColor replaces the alpha with the colour's
        // own.
        frontPaint.setAlpha(frontAlpha);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setAntiAlias(true);

        backPaint.setColor(backColor);
        backPaint.setAlpha(backAlpha);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setAntiAlias(true);

        bitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        int circleSizePx = DisplayUtils.dipToPx(getContext(), 54.0f);
        bitmap = BitmapHelper.scaleBitmap(bitmap, circleSizePx, circleSizePx);

        // The scaled height serves as the view's width and height and as the circle's diameter.
        circleSize = bitmap.getHeight();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.restore();

        clipPath.reset();
        // The icon is drawn unclipped at the origin; the save below opens the clip that the final
        // restore undoes.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.save();

        clipPath.addCircle(circleSize / 2, circleSize / 2, circleSize / 2, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        // The back wave is drawn first so the front wave paints over it.
        canvas.drawPath(backWavePath, backPaint);

        clipPath.addCircle(circleSize / 2, circleSize / 2, circleSize / 2, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.drawPath(frontWavePath, frontPaint);

        clipPath.addCircle(circleSize / 2, circleSize / 2, circleSize / 2, Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.restore();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so the view is always a circleSize square.
        setMeasuredDimension(circleSize, circleSize);
    }

    private final class WaveCircleTicker implements Runnable {
        private WaveCircleTicker() {
        }

        public final void run() {
            synchronized (WaveViewCircle.this) {
                float progressRatio = 1.0f - progress / 100f;
                // waveOffset is the wave's centre line measured from the top: progress 80 on a 162
                // px bitmap gives 0.2 * 162 = 32 px, near the top.
                waveOffset = (int) (bitmap.getHeight() * progressRatio);
                frontWavePath.reset();
                backWavePath.reset();

                if (backPhase > Float.MAX_VALUE) {
                    backPhase = 0f;
                } else {
                    backPhase += phaseSpeed;
                }
                if (frontPhase > Float.MAX_VALUE) {
                    frontPhase = 0f;
                } else {
                    frontPhase += phaseSpeed;
                }
                // At progress 0 each path is a single point at the bottom centre, so nothing is
                // filled.
                if (progress == 0) {
                    frontWavePath.moveTo(bitmap.getHeight() / 2, bitmap.getHeight());
                    frontWavePath.lineTo(bitmap.getHeight() / 2, bitmap.getHeight());
                    backWavePath.moveTo(bitmap.getHeight() / 2, bitmap.getHeight());
                    backWavePath.lineTo(bitmap.getHeight() / 2, bitmap.getHeight());
                } else {
                    frontWavePath.moveTo(0f, bitmap.getHeight());// 波形基准点
                    float frontX = 0f;
                    // Samples every 17.5 px (35 times the 0.5 step) with a 15 px swing around
                    // waveOffset. For circleSize 162 it emits x = 0 to 175, which is 11 points,
                    // and stops once x would exceed 179.5.
                    while (waveStepScale * frontX <= circleSize + waveExtent) {
                        frontWavePath.lineTo(waveStepScale * frontX,
                                (float) (waveAmplitudeValue * Math.cos(frontPhase + frontX)) + waveOffset);
                        frontX += waveStep;
                    }
                    // Closing at the bottom-right corner (the bitmap is square) makes the filled
                    // area everything below the wave.
                    frontWavePath.lineTo(bitmap.getHeight(), bitmap.getHeight());

                    backWavePath.moveTo(0f, bitmap.getHeight());// 波形基准点
                    float backX = 0f;
                    while (waveStepScale * backX <= circleSize + waveExtent) {
                        backWavePath.lineTo(waveStepScale * backX,
                                (float) (waveAmplitudeValue * Math.cos(backPhase + backX)) + waveOffset);
                        backX += waveStep;
                    }
                    backWavePath.lineTo(bitmap.getHeight(), bitmap.getHeight());
                }
                invalidate();
                // Reposting from inside run keeps the animation going at about 25 frames a second.
                postDelayed(this, 40);
            }
        }
    }

    private void setProgress(int progress) {
        this.progress = progress > 100 ? 100 : progress;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh ticker is made on each attach, and it is the one that detach later removes.
        ticker = new WaveCircleTicker();
        post(ticker);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = this.progress;
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; setProgress caps the restored
        // value again.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
    }

    private static class SavedState extends View.BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
