/*
 * Stacks a Wave child in a vertical LinearLayout and raises it by shrinking its top margin as
 * progress, capped at 100, grows. Colours, progress and the wave's count, level and speed come
 * from the R.styleable.ac attributes. The margin is recomputed from the current height whenever
 * progress is set and whenever the window gains focus, and progress is kept across state saving.
 */
package com.evnelix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnelix.R;

public class WaveViewSquare extends LinearLayout
{
    private final int defaultFrontColor = Color.WHITE;
    private final int defaultBackColor = Color.WHITE;
    private final int defaultProgress = 50;

    private int progress = defaultProgress;
    private int frontColor = defaultFrontColor;
    private int backColor = defaultBackColor;
    private int waveCount;
    private int waveLevel;
    private int waveSpeed;
    private Wave waveView;
    private int topMargin;//waveView上边距，控制升高程度

    public WaveViewSquare(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        // Reads these values from the theme only; the attrs argument goes only to the superclass
        // constructor.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ac);
        frontColor = a.getColor(0, defaultFrontColor);
        backColor = a.getColor(1, defaultBackColor);
        progress = a.getInt(3, defaultProgress);
        
        // Index 4 is the wave count (default 2), 6 the level (default 1) and 5 the speed (default
        // 2). setWaveParams takes them in the order level, count, speed.
        waveCount = a.getInt(4, 2);
        waveLevel = a.getInt(6, 1);
        waveSpeed = a.getInt(5, 2);
        a.recycle();
       
        waveView = new Wave(context,null);
        waveView.setWaveParams(waveLevel, waveCount, waveSpeed);
        waveView.setAboveWaveColor(frontColor);
        waveView.setBlowWaveColor(backColor);
        waveView.initPaints();
        addView(waveView);

        // The height is still 0 during construction, so this first pass sets a zero margin.
        setProgress(progress);
    }

    private void setProgress(int progress) {
        this.progress = progress > 100 ? 100 : progress;
        updateWaveMargin();
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Once the window gains focus the layout has a real height, so the margin is recomputed
        // here.
        if (hasWindowFocus)
            updateWaveMargin();
    }

    private void updateWaveMargin() {
        // The margin is the empty share of the height: 400 px at progress 80 gives 0.2 * 400 = 80
        // px above the wave.
        topMargin = (int)(getHeight() * (1.0f - progress / 100f));
        ViewGroup.LayoutParams params = waveView.getLayoutParams();
        // addView gave the child LinearLayout params, so the cast holds; setLayoutParams then
        // requests a new layout.
        if (params != null)
        {
        	((LinearLayout.LayoutParams) params).topMargin = topMargin;
        }
        waveView.setLayoutParams(params);
    }
    
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = this.progress;
        return ss;
    }
    
    public void onRestoreInstanceState(Parcelable state) {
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
            progress = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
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
