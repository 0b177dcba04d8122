/*
 * Abstract page view that a Container_Activity hosts. Subclasses implement initView and
 * releaseView, which the container calls when it creates and destroys the page, and use findView
 * to look up children of the inflated content view. The intent a page sees comes from its
 * container when it has one, otherwise from setLaunchIntent.
 */
package com.evnelix.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

/**
 * activity base view，所有的子activity中显示的控件都必须继承此控件并实现相应的抽象方法
 * 
 */
public abstract class BaseView extends HelperBaseView {

	private Container_Activity container = null;

	private Intent launchIntent = null;

	/**
	 * 初始化
	 */
	public BaseView(Context context, Container_Activity container) {
		super(context, container);
		this.container = container;
	}

	/**
	 * 初始化
	 */
	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化视图
	 */
	public abstract void initView();

	/**
	 * 释放视图
	 */
	public abstract void releaseView();

	/**
	 * 设置视图启动参数
	 * 
	 */
	public final void setLaunchIntent(Intent Parmes) {
		launchIntent = Parmes;
	}

	/**
	 * 获取视图启动参数
	 * 
	 */
	public final Intent getIntent() {
		// The container's intent takes precedence, so setLaunchIntent matters only for views built
		// through the AttributeSet constructor, which sets no container.
		if (container != null) {
			return container.getIntent();
		} else {
			return launchIntent;
		}
	}

	/**
	 * 获取视图容器
	 * 
	 */
	public final Container_Activity getContainer() {
		if (container != null) {
			return container;
		} else {
			return null;
		}
	}

	/**
	 * 获取视图元素
	 * 
	 */
	public final View findView(int LayoutId) {
		// contentView stays null until inflateLayout succeeds, and lookups return null until then.
		if (contentView != null) {
			return contentView.findViewById(LayoutId);
		}
		return null;
	}

	/**
	 * 视图显示时调用，子类可重写
	 */
	public void onShow() {
	}
}
