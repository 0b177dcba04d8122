package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可折叠的消息容器：折叠时沿顶边压扁，reset() 让它回到完全展开的样子
 */
public class FoldingView extends FrameLayout {

	public FoldingView(Context context) {
		super(context);
	}

	public FoldingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoldingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 复用的列表行可能带着上一条消息的折叠状态，绑定前恢复原样
	 */
	public void reset() {
		// Stop any running fold animation first so it cannot reapply its transform after the
		// reset.
		clearAnimation();
		// Pivot at the top edge so a later scale collapses toward the top.
		setPivotY(0f);
		setScaleY(1f);
		setAlpha(1f);
	}
}
