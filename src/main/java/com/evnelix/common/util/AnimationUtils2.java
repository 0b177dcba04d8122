/*
 * Loads an animation resource and starts it on a view, keeping the end state; the nested listener
 * ignores all three callbacks, for callers that must pass one.
 */
package com.evnelix.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** 类说明 动画工具 */
public final class AnimationUtils2 {

	public static void startAnimation(Context context, View view, int animId, boolean fillBefore, Animation.AnimationListener animationListener) {
		Animation animation = AnimationUtils.loadAnimation(context, animId);
		animation.setFillBefore(fillBefore);
		// Fill-after is always on, so the view stays on the final frame; only fill-before is up to
		// the caller.
		animation.setFillAfter(true);	
		animation.setAnimationListener(animationListener);
		view.startAnimation(animation);
	}
	
	
	public static class EmptyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
