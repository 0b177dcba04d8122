/*
 * Draws five stacked translucent wave fills in the front colour across the display's width, with
 * their baseline set by a height and a progress level. updateWavePaths rebuilds all five paths
 * from the shared phase, amplitude and waveOffset, and advances the phase by 0.15 on each call.
 * setAmplitude is the external entry point that triggers it, while setLevel only changes height,
 * progress and offset. The view measures to the display width and the last height given, and keeps
 * progress and height across state saving.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.evnelix.R;

import java.util.LinkedList;

public class WaveViewSquare2 extends View {

    /**
     * Layer 1 is the most opaque and layer 5 the faintest, out of 255.
     */
    private final int layer1Alpha = 50;
    private final int layer2Alpha = 40;
    private final int layer3Alpha = 30;
    private final int layer4Alpha = 20;
    private final int layer5Alpha = 10;
    private final int spareAlpha = 10;
    private final int defaultFrontColor = Color.BLACK;
    private final int defaultBackColor = Color.BLACK;
    private final int defaultAmplitude = 50;

    private Path layer1Path = new Path();
    private Path layer2Path = new Path();
    private Path layer3Path = new Path();
    private Path layer4Path = new Path();
    private Path layer5Path = new Path();
    private Path clipPath = new Path();

    private Paint layer1Paint = new Paint();
    private Paint layer2Paint = new Paint();
    private Paint layer3Paint = new Paint();
    private Paint layer4Paint = new Paint();
    private Paint layer5Paint = new Paint();
    private Paint spareBackPaint = new Paint();
    private Paint textPaint;

    private WaveSquare2Ticker ticker;

    private int frontColor;
    private int backColor;
    private int imageResId;
    private int waveOffset;
    private int viewHeight = 0;
    private int viewWidth = 0;//屏幕宽度
    private int spareBackHeight = 0;
    private int waveFrequency = 120;
    private float progress;
    private float amplitude = defaultAmplitude;
    private final float amplitudeScale = 0.3f;//波形x变化率
    /**
     * 120 * 0.3 = 36 px, so wave sampling runs one step past the right edge.
     */
    private final float waveExtent = waveFrequency * amplitudeScale;
    private float phase = 8f;
    private float phaseStep = 0.15f;

    private MediaRecorder recorder = null;
    private LinkedList<Float> history = new LinkedList<Float>();

    public WaveViewSquare2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveViewSquare2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ac, defStyle, 0);
        frontColor = attributes.getColor(0, defaultFrontColor);
        backColor = attributes.getColor(1, defaultBackColor);
        // Index 3 is read as a float progress defaulting to 50; indexes 0 and 1 are the colours
        // and 2 is a resource id.
        progress = attributes.getFloat(3, defaultAmplitude);
        imageResId = attributes.getResourceId(2, R.drawable.ms_lt_call);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.argb(127, 255, 255, 255));
        textPaint.setTextSize(22f);

        // getHeight is still 0 in the constructor, so until setLevel gets a real height the view
        // measures zero tall and the baseline sits at the top.
        viewHeight = getHeight();
        setLevel(viewHeight, progress);

        // Each layer paint takes the front colour and then its own alpha. setAlpha must come after
        // setColor, which would otherwise reset it.
        layer1Paint.setColor(frontColor);
        layer1Paint.setAlpha(layer1Alpha);
        layer1Paint.setStyle(Paint.Style.FILL);
        layer1Paint.setAntiAlias(true);

        layer2Paint.setColor(frontColor);
        layer2Paint.setAlpha(layer2Alpha);
        layer2Paint.setStyle(Paint.Style.FILL);
        layer2Paint.setAntiAlias(true);

        layer3Paint.setColor(frontColor);
        layer3Paint.setAlpha(layer3Alpha);
        layer3Paint.setStyle(Paint.Style.FILL);
        layer3Paint.setAntiAlias(true);

        layer4Paint.setColor(frontColor);
        layer4Paint.setAlpha(layer4Alpha);
        layer4Paint.setStyle(Paint.Style.FILL);
        layer4Paint.setAntiAlias(true);

        layer5Paint.setColor(frontColor);
        layer5Paint.setAlpha(layer5Alpha);
        layer5Paint.setStyle(Paint.Style.FILL);
        layer5Paint.setAntiAlias(true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is the whole display's, not the parent's.
        viewWidth = display.getWidth();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers paint from 1 to 5, so the faintest layer, which has the widest swing, lands on
        // top.
        canvas.drawPath(layer1Path, layer1Paint);
        canvas.drawPath(layer2Path, layer2Paint);
        canvas.drawPath(layer3Path, layer3Paint);
        canvas.drawPath(layer4Path, layer4Paint);
        canvas.drawPath(layer5Path, layer5Paint);

        canvas.save();
        canvas.restore();

        canvas.save();
        clipPath.reset();
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        canvas.drawPath(layer1Path, layer1Paint);
        canvas.drawPath(layer2Path, layer2Paint);
        canvas.drawPath(layer3Path, layer3Paint);
        canvas.drawPath(layer4Path, layer4Paint);
        canvas.drawPath(layer5Path, layer5Paint);
        canvas.restore();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both measure specs are ignored in favour of the display width and the stored height.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private final class WaveSquare2Ticker implements Runnable {
        WaveViewSquare2 owner;

        public final void run() {
            synchronized (owner) {
                // Uses the same baseline as setAmplitude, then picks a random amplitude from 0 up
                // to 50 before rebuilding and redrawing every 100 ms.
                owner.waveOffset = (int) (owner.viewHeight * (1.0f - owner.progress / 100f));
                owner.amplitude = (float) (Math.random() * defaultAmplitude);
                owner.updateWavePaths();
                owner.invalidate();
                owner.postDelayed(this, 100);
            }
        }
    }

    /**
     * 更新波形
     */
    private void updateWavePaths() {
        layer1Path.reset();
        layer2Path.reset();
        layer3Path.reset();
        layer4Path.reset();
        layer5Path.reset();

        if (phase > Float.MAX_VALUE) {
            phase = 0f;
        } else {
            phase += phaseStep;
        }

        // Each path starts at the bottom-left so the fill covers everything below its wave.
        layer1Path.moveTo(0f, viewHeight);// 波形基准点
        layer2Path.moveTo(0f, viewHeight);// 波形基准点
        layer3Path.moveTo(0f, viewHeight);// 波形基准点
        layer4Path.moveTo(0f, viewHeight);// 波形基准点
        layer5Path.moveTo(0f, viewHeight);// 波形基准点

        float x = 0f;
        // x advances by 0.3 and maps to 120x px, giving a point every 36 px, until 120x passes
        // viewWidth + 36. Layer k swings k/5 of the amplitude and lags layer 5 by 10 - 2k radians.
        // With amplitude 50 and waveOffset 180, layer 1 spans y 170 to 190 and layer 5 spans y 130
        // to 230.
        while (waveFrequency * x <= (viewWidth + waveExtent)) {
            layer1Path.lineTo(waveFrequency * x, (float) (1 * 1 * amplitude / 5f * Math.cos(phase + x - 8f))
                    + waveOffset);
            layer2Path.lineTo(waveFrequency * x, (float) (2 * 1 * amplitude / 5f * Math.cos(phase + x - 6f))
                    + waveOffset);
            layer3Path.lineTo(waveFrequency * x, (float) (amplitude / 5f * 3 * Math.cos(phase + x - 4f))
                    + waveOffset);
            layer4Path.lineTo(waveFrequency * x, (float) (4 * 1 * amplitude / 5f * Math.cos(phase + x - 2f))
                    + waveOffset);
            layer5Path.lineTo(waveFrequency * x, (float) (amplitude * Math.cos(phase + x)) + waveOffset);
            x += amplitudeScale;
        }
        // Closing at the bottom-right corner turns each open wave line into a filled shape.
        layer1Path.lineTo(viewWidth, viewHeight);
        layer2Path.lineTo(viewWidth, viewHeight);
        layer3Path.lineTo(viewWidth, viewHeight);
        layer4Path.lineTo(viewWidth, viewHeight);
        layer5Path.lineTo(viewWidth, viewHeight);
    }

    /**
     * i is the height in px and p the progress: i 300 and p 40 give waveOffset 300 * 0.6 = 180.
     * Amplitude drops to 0, but the paths are not rebuilt, so the new level shows once
     * updateWavePaths next runs.
     */
    public final void setLevel(float i, float p) {
        progress = p > 100 ? 100 : p;
        waveOffset = (int) (i * (1.0f - p / 100f));
        viewHeight = (int) i;
        amplitude = 0;
        invalidate();// 重绘View的内容。
    }

    /**
     * 外部调用设置振幅
     */
    public final void setAmplitude(float d) {
        amplitude = d;
        // The baseline is recomputed from the stored height and progress before the paths are
        // rebuilt with the new amplitude.
        waveOffset = (int) (viewHeight * (1.0f - progress / 100f));
        updateWavePaths();
        invalidate();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = this.progress;
        ss.viewHeight = this.viewHeight;
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setLevel restores height and progress but zeroes the amplitude until the next
        // setAmplitude call.
        setLevel(ss.viewHeight, ss.progress);
    }

    private static class SavedState extends View.BaseSavedState {
        float progress;
        int viewHeight;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readFloat();
            viewHeight = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
            out.writeInt(viewHeight);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public final SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public final SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };

    }
}
