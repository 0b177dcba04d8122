// Stand-in for the closed WXLikeVideo progress bar (sz.itguy.wxlikevideo.views.RecordProgressBar; obfuscated
// names): a(seconds) the full length, a() start, b() normal look, c() cancel look, d() stop. A bar that shrinks
// from both sides while recording.
package sz.itguy.wxlikevideo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class RecordProgressBar extends View {
    private final Paint paint = new Paint();
    private int maxSeconds = 9;
    private long startTime;
    private boolean running;
    private boolean cancelLook;

    public RecordProgressBar(Context context) {
        this(context, null);
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void a(int seconds) {
        maxSeconds = seconds;
    }

    public void a() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        cancelLook = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void b() {
        cancelLook = false;
        invalidate();
    }

    public void c() {
        cancelLook = true;
        invalidate();
    }

    public void d() {
        running = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float left = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (maxSeconds * 1000f));
        if (left >= 1f) {
            return;
        }
        float half = getWidth() * left / 2f;
        paint.setColor(cancelLook ? Color.RED : Color.GREEN);
        canvas.drawRect(half, 0, getWidth() - half, getHeight(), paint);
        postInvalidateOnAnimation();
    }
}
