/*
 * Plays a three-phase gift animation on one centred image sized to a third of the screen width.
 * startGiftAnimation fades, grows and slides the image in. The shared listener's mode then chains
 * a bounce to twice the size, with a sound unless a call is active, and a fade-out that shrinks
 * and slides the image away, after which the view hides. The callback gets 0 when a run starts and
 * 1 when it ends, and animating blocks overlapping runs. sendMode, set on each run, picks the
 * sound and whether the image enters from the bottom or the top.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrerel.contants.Constants;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.util.SoundManager;

public class ChatGiftAnimation extends FrameLayout {

	public Context context;

	ImageView giftImage;

	private Object pendingTag = null;

	/**
	 * Receives state 0 when a run starts and 1 when it ends, with this view as the second
	 * argument.
	 */
	public ValueCallback callback = null;

	/**
	 * Reset to false by every startGiftAnimation; it only picks the sound's second argument, 5
	 * when true and 1 otherwise.
	 */
	public boolean autoHide = false;

	public boolean animating = false;
	
	/**
	 * Set to 2 when the gift is from the local user and 1 otherwise; it chooses sound 5 or 4 and
	 * the vertical path.
	 */
	int sendMode = 1;

	GiftAnimationListener animationListener = new GiftAnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// mode is set just before each set starts, so here it names the phase that just ended:
			// 1 entry, 2 bounce, 0 fade-out.
			if (mode == 1) {
				playBounce();
				
				if (!Constants.m_pjSipHelper.isEngagedInCall()) {
						SoundManager.getInstance().playSound(sendMode == 1 ? 4 : 5, autoHide ? 5 : 1);
				}
			} else if (mode == 2)
				playFadeOut();
			else if (mode == 0) {
				giftImage.setVisibility(View.GONE);
				animating = false;
				// animating is cleared before the callback runs, so the callback itself can start
				// a new run.
				setVisibility(View.GONE);

				notifyCallback(1);
			}
		}
	};

	public ChatGiftAnimation(Context context) {
		this(context, null);
	}

	public ChatGiftAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_chatgift_animation, this, true);

		giftImage = (ImageView) findViewById(R.id.control_chatgiftanimation_image);
		
		// Example: on a 1080-pixel-wide screen the image becomes 360 by 360 pixels.
		final int GIFT_IMAGE_SIZE = DisplayUtils.getScreenWidth() / 3;
		
		ViewGroup.LayoutParams params = giftImage.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(GIFT_IMAGE_SIZE, GIFT_IMAGE_SIZE);
		else {
			params.width = params.height = GIFT_IMAGE_SIZE;
		}
		giftImage.setLayoutParams(params);
	}

	final void notifyCallback(int state) {
		if (callback != null)
			callback.onResult(state, ChatGiftAnimation.this);
	}

	public final boolean startGiftAnimation(boolean giftIsFromMe) {
		boolean result = false;
		
		// Returns false and changes nothing while a run is in progress.
		if (!animating) {
			animating = true;
			
			autoHide = false;
			sendMode = giftIsFromMe ? 2 : 1;
			
			notifyCallback(0);
			
			setVisibility(View.VISIBLE);
			
			AnimationSet animSet = new AnimationSet(true);
			animSet.setInterpolator(new AccelerateInterpolator());
			animSet.addAnimation(createAlphaAnimation(false));
			animSet.addAnimation(createScaleAnimation(0));
			animSet.addAnimation(createTranslateAnimation(0, 1500, sendMode == 2));

			animationListener.mode = 1;
			animSet.setAnimationListener(animationListener);

			// Fill-after keeps the end transform, so the next phase starts where this one left the
			// image; for example, the bounce ends at scale 2 and the fade-out starts at 2.
			animSet.setFillAfter(true);
			giftImage.setVisibility(View.VISIBLE);
			giftImage.startAnimation(animSet);

			result = true;
		}
			
		return result;
	}

	public final void setGiftBitmap(Bitmap bitmap) {
		giftImage.setImageBitmap(bitmap);
	}

	public class GiftAnimationListener implements Animation.AnimationListener {
		public int mode = 0;

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}

	final void playBounce() {
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new BounceInterpolator());
		animSet.addAnimation(createScaleAnimation(2));
		// The 10 ms translate only holds the image at its resting point; the 1500 ms scale sets
		// the length of the bounce.
		animSet.addAnimation(createTranslateAnimation(2, 10, sendMode == 2));

		animationListener.mode = 2;
		animSet.setAnimationListener(animationListener);

		animSet.setFillAfter(true);
		giftImage.startAnimation(animSet);
	}

	final void playFadeOut() {
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.addAnimation(createAlphaAnimation(true));
		animSet.addAnimation(createScaleAnimation(1));
		animSet.addAnimation(createTranslateAnimation(1, 1500, sendMode == 2));

		animationListener.mode = 0;
		animSet.setAnimationListener(animationListener);

		animSet.setFillAfter(true);
		giftImage.startAnimation(animSet);
	}

	/**
	 * Goes from 0 to 1 on entry and from 1 to 0 on fade-out, both over 1500 ms.
	 */
	private static AlphaAnimation createAlphaAnimation(boolean fadeOut) {
		AlphaAnimation mSmallAnimation = new AlphaAnimation(fadeOut ? 1 : 0, fadeOut ? 0 : 1);
		
		mSmallAnimation.setDuration(1500);
		return mSmallAnimation;
	}

	/**
	 * Type 0 grows 0 to 1 for entry, 2 grows 1 to 2 for the bounce, and 1 shrinks 2 to 0 for the
	 * fade-out, all about the image centre.
	 */
	private static ScaleAnimation createScaleAnimation(int type) {
		ScaleAnimation mLitteAnimation = null;
		switch (type) {
			case 0:
				mLitteAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				break;
			case 1:
				mLitteAnimation = new ScaleAnimation(2, 0, 2, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				break;
			case 2:
				mLitteAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				break;
		}
		mLitteAnimation.setDuration(1500);
		return mLitteAnimation;
	}

	private TranslateAnimation createTranslateAnimation(int type, long showTimer, boolean SendModel) {
		
		// Measuring first gives a width even before layout, but a positive layout width, which the
		// constructor sets, takes priority.
		giftImage.measure(MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), MeasureSpec.AT_MOST));
		float val = (float)giftImage.getMeasuredWidth();
		ViewGroup.LayoutParams params = giftImage.getLayoutParams();
		if (params != null && params.width > 0) {
			val = (float)params.width;
		}
		val = val / (float)DisplayUtils.getScreenWidth();
		
		// Centres the image horizontally: with it a third of the screen wide, val is about 0.333
		// and so is broXPos.
		float broXPos = (1 - val) / 2;
		float broCurYPos = 0.3f;
		if (SendModel)
			broCurYPos = 0.4f;

		// Values are fractions of the parent in the order fromX, toX, fromY, toY; this default
		// serves the sent entry, rising from the bottom (1) to 0.4.
		float[] stateData = { broXPos, broXPos, 1f, broCurYPos };
		switch (type) {
			case 0:
				// A received gift enters from the top (0) and comes down to 0.3.
				if (!SendModel) {
					stateData[0] = broXPos;
					stateData[1] = broXPos;
					stateData[2] = 0f;
					stateData[3] = broCurYPos;
				}
				break;
			// On exit a received gift drops to the bottom and a sent one rises to the top.
			case 1:
				if (!SendModel) {
					stateData[0] = broXPos;
					stateData[1] = broXPos;
					stateData[2] = broCurYPos;
					stateData[3] = 1f;
				} else {
					stateData[0] = broXPos;
					stateData[1] = broXPos;
					stateData[2] = broCurYPos;
					stateData[3] = 0f;
				}
				break;
			// The bounce keeps the image at its resting height.
			case 2:
				stateData[0] = broXPos;
				stateData[1] = broXPos;
				stateData[2] = broCurYPos;
				stateData[3] = broCurYPos;
				break;
		}

		TranslateAnimation mTransAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, stateData[0], Animation.RELATIVE_TO_PARENT, stateData[1], Animation.RELATIVE_TO_PARENT,
				stateData[2], Animation.RELATIVE_TO_PARENT, stateData[3]);

		mTransAnimation.setDuration(showTimer);

		return mTransAnimation;
	}
}
