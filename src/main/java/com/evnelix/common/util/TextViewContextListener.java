package com.evnelix.common.util;

import android.text.style.ClickableSpan;
import android.view.View;

import com.evnelix.common.callback.ResultListener;

/**
 * TextView 中可点击文字的处理
 */
public final class TextViewContextListener {

	/** 点击回复对象时的事件号 */
	public static final int EVENT_REPLY_CLICK = 2;

	/**
	 * 评论里“回复 @某人:”的可点击部分，点击时回调 onResult(2, info)
	 */
	public static class ReplyClickSpan extends ClickableSpan {

		private final ResultListener listener;
		private final Object info;

		public ReplyClickSpan(ResultListener listener, Object info) {
			this.listener = listener;
			this.info = info;
		}

		@Override
		public void onClick(View widget) {
			// Without a listener the click does nothing. info is passed on as given and may be
			// null.
			if (listener != null) {
				listener.onResult(EVENT_REPLY_CLICK, info);
			}
		}
	}
}
