package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局：高度明显变小视为软键盘弹出，恢复视为收起，并通知 KeyboardListener
 */
public class KeyboardLinearLayout extends LinearLayout {

	/**
	 * 软键盘监听，按需覆写
	 */
	public static class KeyboardListener {
		public void onKeyboardShown(int keyboardHeight) {
		}

		public void onKeyboardHidden() {
		}
	}

	private KeyboardListener keyboardListener;

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyboardListener(KeyboardListener listener) {
		this.keyboardListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skip the first layout (oldh 0) and width changes such as rotation, because they are not
		// keyboard moves.
		if (keyboardListener == null || oldh == 0 || w != oldw) {
			return;
		}
		// 高度变化超过四分之一屏高才算键盘
		int threshold = getResources().getDisplayMetrics().heightPixels / 4;
		// Example: on a 1920 px screen the threshold is 480 px, so a shrink from 1800 to 1000
		// reports an 800 px keyboard.
		if (oldh - h > threshold) {
			keyboardListener.onKeyboardShown(oldh - h);
		} else if (h - oldh > threshold) {
			keyboardListener.onKeyboardHidden();
		}
	}
}
