package com.evnelix.dynamic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放控件
 */
public class MyVideoView extends VideoView {

	/**
	 * The constructors mirror VideoView so the view can be built in code or inflated from XML.
	 */
	public MyVideoView(Context context) {
		super(context);
	}

	/**
	 * The two-argument form is the one layout inflation calls.
	 */
	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
