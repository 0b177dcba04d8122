package com.pelrimex.common.components;

import android.os.Bundle;
import android.view.View;

/**
 * 标签按钮的跳转信息
 */
public class TabButtonInfo {

	/** 跳转的页面 */
	private final Class<?> pageClass;

	/** true：作为独立的Activity启动；false：放在标签内容容器中 */
	private final boolean activityLaunch;

	/** 启动独立页面后是否结束当前页面 */
	private final boolean finish;

	/** 附加参数，可为null */
	private final Bundle extras;

	/** 点击时额外执行的监听器，可为null */
	private final View.OnClickListener clickListener;

	/**
	 * All fields are final. extras and clickListener may be null. finish is only read together
	 * with an activity launch, since it ends the current page after starting the new one.
	 */
	public TabButtonInfo(Class<?> pageClass, boolean activityLaunch, boolean finish, Bundle extras,
			View.OnClickListener clickListener) {
		this.pageClass = pageClass;
		this.activityLaunch = activityLaunch;
		this.finish = finish;
		this.extras = extras;
		this.clickListener = clickListener;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	public boolean isActivityLaunch() {
		return activityLaunch;
	}

	public Bundle getExtras() {
		return extras;
	}

	public boolean shouldFinish() {
		return finish;
	}
}
