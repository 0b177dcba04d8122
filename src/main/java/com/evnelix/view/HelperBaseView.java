/*
 * View subclass that holds a context, an optional host activity and a separately inflated
 * contentView. Subclasses fill contentView through inflateLayout, and getContentView exposes it so
 * a host can use it as its content. The remaining protected and public fields are state for
 * subclasses to use.
 */
package com.evnelix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.control.task.EventDispatcher;

/**
 * activity base view 的基础帮助类
 * 
 */
public class HelperBaseView extends View {

	/**
	 * 视图
	 */
	public HelperBaseView(Context context, Activity activity) {
		super(context);
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 视图
	 */
	public HelperBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 获取当前视图
	 * 
	 * @return
	 */
	public final View getContentView() {
		return contentView;
	}

	protected Context context; // 窗口Context

	protected Activity activity = null;

	protected int styleFlags = 0; // 状态标识

	protected String eventTag = ""; // 事件源

	public boolean enabled = false;

	public float widthRatio = -1.0f;

	public Paint paint = null;

	protected View contentView;

	protected EventDispatcher controller = null;
	
	/**
	 * 初始化指定ID的VIEW布局
	 * 
	 * @param LayoutID
	 *            布局ID
	 */
	public final Boolean inflateLayout(int LayoutID) {
		LayoutInflater inflater = null;
		// With a null context no inflater is fetched, contentView becomes null and the method
		// returns false.
		if (context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if (inflater != null) {
			// The root argument is findViewById(LayoutID) on this view, which is null unless this
			// view's own id equals the layout id. With a null root the layout is inflated
			// unattached, and its top view is returned.
			contentView = inflater.inflate(LayoutID, (ViewGroup) findViewById(LayoutID));
		} else {
			contentView = null;
		}

		if (contentView != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 为View增加Focus响应事件
	 * 
	 * @param view
	 */
	public void SetViewFocus(View view) {
		// Making the view focusable in touch mode first lets requestFocus succeed on touch
		// devices.
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.requestFocus();
	}
}
