/*
 * Animates up to 100 randomly sized copies of one bitmap for four seconds, drifting up from below
 * the view or down from above it. It plays a sound once and notifies a listener when the run ends.
 * startFalling fills the flake list from the view's current size and starts the ValueAnimator.
 * Each animator tick moves the flakes by the elapsed wall-clock time and invalidates, and onDraw
 * paints the flakes still on screen. Because startFalling reads getWidth and getHeight, the view
 * must be laid out before it is called.
 */
package com.evnelix.chat.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.evnelix.control.util.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class FallingBitmapView extends View {

    /**
     * Per-flake state: the pixel position of the unrotated top-left corner, the scaled size,
     * vertical speed and sideways drift in pixels per second, the rotation in degrees, the spin in
     * degrees per second, and a scaled bitmap that may be shared with other flakes.
     */
    public static final class Flake {
        float x, y;

        int width, height;

        float fallSpeed;

        float swayVelocity;

        float spin;

        float angle;

        Bitmap bitmap;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd2();
    }

    /**
     * Wall-clock time of the previous tick; startFalling resets it so the first tick measures from
     * the start.
     */
    long startTime;

    int count = 0;

    boolean upward = true;

    ArrayList<Flake> flakes = new ArrayList<Flake>();

    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    Bitmap bitmap;

    Paint paint;

    Matrix matrix = new Matrix();

    /**
     * Scaled bitmaps keyed by width. Height follows width through the fixed aspect ratio, so equal
     * widths always need the same bitmap.
     */
    HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    private OnAnimationEndListener animationListener;

    public FallingBitmapView(Context context, Bitmap bitmap, int count, boolean upward) {
        super(context);
        this.bitmap = bitmap;
        // Capped at 100; the update and draw loops only index the first count flakes.
        this.count = Math.min(100, count);
        this.upward = upward;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            boolean reported = false;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // With 10 or more flakes, sound 51 plays on the first tick. Otherwise the next
                // check fires once play time reaches 1500 ms, choosing 5 for rising and 4 for
                // falling. The reported flag makes this happen at most once per run of the
                // listener.
                if (FallingBitmapView.this.count >= 10 && !reported) {
                    SoundManager.getInstance().playSound(51, 1);
                    reported = true;
                }
                if (valueAnimator.getCurrentPlayTime() >= 1500 && !reported) {
                    SoundManager.getInstance().playSound(!FallingBitmapView.this.upward ? 4 : 5, 1);
                    reported = true;
                }
                // Movement is scaled by real elapsed time, so speeds stay per-second even when
                // ticks are uneven; for example, a 16 ms gap moves a 450 px/s flake 7.2 px.
                long newTime = System.currentTimeMillis(), delta = newTime - startTime;
                float durationInSeconds = delta / 1000.0f;
                startTime = newTime;
                for (int i = 0; i < FallingBitmapView.this.count; ++i) {
                    Flake flake = flakes.get(i);
                    // A flake that has left the screen keeps moving vertically but stops drifting
                    // sideways and spinning.
                    if (FallingBitmapView.this.upward) {
                        flake.y -= flake.fallSpeed * durationInSeconds;
                        if (flake.y + flake.height < 0) {
                            // ABOVE THE VISIBLE PART, SKIP THE REST OF THE UPDATE
                            continue;
                        }
                    } else {
                        flake.y += flake.fallSpeed * durationInSeconds;
                        if (flake.y > getHeight()) {
                            // BELOW THE VISIBLE PART, SKIP THE REST OF THE UPDATE
                            continue;
                        }
                    }
                    // VISIBLE PART, UPDATE NORMALLY
                    flake.x += flake.swayVelocity * durationInSeconds;
                    flake.angle += flake.spin * durationInSeconds;
                }
                invalidate();
            }
        });
        animator.setDuration(4000);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }

    public final void setAnimationListener(OnAnimationEndListener animationListener) {
        this.animationListener = animationListener;
    }

    // START THE ANIMATION
    public final void startFalling() {
        // Each flake starts up to min(10, count) flake heights beyond its starting edge. Before
        // layout the width and height are 0, which gives createNewFlake a non-positive nextInt
        // bound and makes it throw.
        for (int i = 0; i < count; ++i)
            flakes.add(createNewFlake(upward,
                    getWidth(),
                    getHeight(),
                    Math.min(10, count),
                    bitmap,
                    bitmapCache));
        startTime = System.currentTimeMillis();
        // Cancelling first lets a second call restart the four-second run from zero.
        animator.cancel();
        animator.start();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flakes.isEmpty()) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            Flake flake = flakes.get(i);
            if (upward) {
                // Skips flakes that are completely past the top edge or outside the left or right
                // edge.
                if ((flake.y + flake.height < 0) || (flake.x > getWidth()) || (flake.x < -flake.width)) {
                    continue;
                }
            } else {
                if ((flake.y > getHeight()) || (flake.x > getWidth()) || (flake.x < -flake.width)) {
                    continue;
                }
            }
            // Rotates about the flake's centre: move the centre to the origin, rotate by angle,
            // then shift to x,y. The integer halves drop a pixel for odd sizes.
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            matrix.postRotate(flake.angle);
            matrix.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
            canvas.drawBitmap(flake.bitmap, matrix, paint);
        }
    }

    Flake createNewFlake(boolean upward,
            float parentWidth,
            float parentHeight,
            int stackCount,
            Bitmap bitmap,
            HashMap<Integer, Bitmap> cache) {
        Flake flake = new Flake();
        Random r = new Random();
        // Width is 100 plus 0 to (bitmap width minus 101), so the source must be wider than 100
        // px. Height keeps the source aspect ratio; for example, a 300x150 source with width 180
        // gives height 90.
        flake.width = (int) (100 + r.nextInt(bitmap.getWidth() - 100));
        flake.height = (int) (((float) bitmap.getHeight() / bitmap.getWidth()) * (flake.width));
        // x falls in [0, parentWidth - width), so the parent must be wider than the flake.
        flake.x = r.nextInt((int) parentWidth - flake.width);
        if (upward) {
            // Rising flakes start one flake height plus up to stackCount heights below the bottom
            // edge; falling flakes start the same distance above the top.
            flake.y = flake.height + parentHeight + r.nextInt(stackCount * flake.height);
        } else {
            flake.y = -flake.height - r.nextInt(stackCount * flake.height);
        }
        // Sideways drift is 250 minus 0..499, which gives -249..250 px/s.
        flake.swayVelocity = 250 - r.nextInt(500);
        int randFallSpeed;
        if (upward) {
            // The base speed is a quarter of the distance the flake must cover, so at that speed
            // it crosses in four seconds. For example, rising with parentHeight 1000, height 200
            // and y 1600 gives (1600+200)/4 = 450. The random extra is then below 495-450 = 45, so
            // the speed is 450..494 px/s.
            randFallSpeed = (int) ((Math.abs(flake.y) + flake.height) / 4);
        } else {
            randFallSpeed = (int) ((Math.abs(flake.y) + parentHeight) / 4);
        }
        flake.fallSpeed = randFallSpeed + r.nextInt((int) (randFallSpeed * 1.1f) - randFallSpeed);
        // Starting angle is -45..44 degrees; spin is -60..29 degrees per second.
        flake.angle = r.nextInt(90) - 45;
        flake.spin = r.nextInt(90) - 60;
        // Reuses the view's cached bitmap for this width and creates it only on a miss.
        flake.bitmap = cache.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, (int) flake.width, (int) flake.height, true);
            cache.put((int) flake.width, flake.bitmap);
        }
        return flake;
    }
}
