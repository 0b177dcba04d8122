package com.evnelix.common.view.AutoHeightLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页等的根布局（窗口 adjustResize）：由自身高度的变化判断软键盘弹出/收起及其高度，
 * 并让底部的工具面板与键盘同高，面板和键盘不同时占用底部。
 */
public class AutoHeightLayout extends FrameLayout {

	/**
	 * 键盘与面板事件，按需覆盖
	 */
	public static class KeyboardHeightListener {
		/** 软键盘弹出 */
		public void onKeyboardShown(int keyboardHeight) {
		}

		/** 软键盘收起 */
		public void onKeyboardHidden(int keyboardHeight) {
		}

		/** 软键盘弹出，工具面板已收起 */
		public void onSoftKeyboardShown(int softKeyboardHeight) {
		}

		/** 工具面板打开 */
		public void onToolPanelShown(int toolPanelHeight) {
		}
	}

	private final List<KeyboardHeightListener> listeners = new ArrayList<KeyboardHeightListener>();
	private View autoHeightView;
	/**
	 * Tallest height seen since the last width change, taken as the height without the keyboard.
	 */
	private int maxHeight;
	/**
	 * Kept after the keyboard hides so openPanel can size the panel; 0 until the keyboard has been
	 * seen once.
	 */
	private int keyboardHeight;
	private boolean keyboardShown;

	public AutoHeightLayout(Context context) {
		super(context);
	}

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 与键盘同高的面板（或占位 View）
	 */
	public void setAutoHeightLayoutView(View view) {
		autoHeightView = view;
	}

	/**
	 * Replaces all listeners; null leaves none.
	 */
	public void setKeyboardHeightListener(KeyboardHeightListener listener) {
		listeners.clear();
		addKeyboardHeightListener(listener);
	}

	public void addKeyboardHeightListener(KeyboardHeightListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 打开面板；键盘弹出过时面板取键盘的高度
	 */
	public void openPanel() {
		if (autoHeightView == null) {
			return;
		}
		if (keyboardHeight > 0) {
			ViewGroup.LayoutParams params = autoHeightView.getLayoutParams();
			params.height = keyboardHeight;
			autoHeightView.setLayoutParams(params);
		}
		autoHeightView.setVisibility(View.VISIBLE);
		// Before any keyboard was measured, the panel keeps its layout height and that height is
		// reported.
		int height = keyboardHeight > 0 ? keyboardHeight : autoHeightView.getLayoutParams().height;
		// Iterates over a copy so a callback may add or remove listeners.
		for (KeyboardHeightListener listener : new ArrayList<KeyboardHeightListener>(listeners)) {
			listener.onToolPanelShown(height);
		}
	}

	public void hidePanel() {
		if (autoHeightView != null) {
			autoHeightView.setVisibility(View.GONE);
		}
	}

	public boolean isPanelVisible() {
		return autoHeightView != null && autoHeightView.getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			// 旋转屏幕后重新记录不含键盘时的高度
			maxHeight = 0;
			keyboardShown = false;
		}
		if (h > maxHeight) {
			maxHeight = h;
		}
		// Example: maxHeight 1600 and h 900 give diff 700 > 400, so the keyboard counts as shown;
		// a diff of 300 counts as a plain resize.
		int diff = maxHeight - h;
		// 高度少了四分之一以上视为键盘弹出
		final boolean shown = diff > maxHeight / 4;
		// Only changes of state are reported; further sizes in the same state do nothing.
		if (shown == keyboardShown) {
			return;
		}
		keyboardShown = shown;
		if (shown) {
			keyboardHeight = diff;
		}
		// Copied to a local so the posted runnable reports the height of this change, not a later
		// one.
		final int height = keyboardHeight;
		// 布局过程中不改动子 View，放到之后执行
		post(new Runnable() {
			@Override
			public void run() {
				List<KeyboardHeightListener> current = new ArrayList<KeyboardHeightListener>(listeners);
				if (shown) {
					// Hiding the panel first keeps panel and keyboard from both taking the bottom.
					hidePanel();
					for (KeyboardHeightListener listener : current) {
						listener.onKeyboardShown(height);
						listener.onSoftKeyboardShown(height);
					}
				} else {
					for (KeyboardHeightListener listener : current) {
						listener.onKeyboardHidden(height);
					}
				}
			}
		});
	}
}
