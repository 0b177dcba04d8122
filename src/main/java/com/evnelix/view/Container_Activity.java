/*
 * Generic host activity that builds its page from the "EventChildTag" string extra. The tag is
 * mapped to a ViewEventTag, ActivityRouter creates the page, and a BaseView page supplies the
 * content view and is initialized. onResume calls the page's onShow before the base resume.
 * onDestroy releases the page unless viewDetached is set, and logs any exception so that
 * super.onDestroy still runs.
 */
package com.evnelix.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.evnelix.control.tools.AppLogs;

/**
 * 基础窗口 基础视图Activity
 * 
 */
public class Container_Activity extends BaseActivity {
	private Object currentView = null;

	/**
	 * When true, onDestroy skips re-setting the page's content and calling releaseView.
	 */
	private boolean viewDetached = false;

	public ViewEventTag viewTag = ViewEventTag.NONE;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.performCreate(savedInstanceState);
		String activityTag = getIntent().getStringExtra("EventChildTag");		
		// A missing or unknown tag maps to NONE.
		viewTag = ViewEventTag.valueOfDefault(activityTag);
		currentView = ActivityRouter.createPage(viewTag,this, getIntent());
		
		// A null page, or one that is not a BaseView, leaves the activity with no content view and
		// no initView call.
		if (currentView!=null && currentView instanceof BaseView) {
			setContentView(((BaseView)currentView).getContentView());
			((BaseView)currentView).initView();
		}
	}
	
	public void setContentView(View view) {
		// The window background is set on every call, including a null view that leaves the
		// content unchanged.
		SetActivityBackBound(null);
		if(view!=null) super.setContentView(view);
	}

	@Override
	protected void onDestroy() {
		try {
			if(!viewDetached)
			{
				if (currentView!=null && currentView instanceof BaseView) {
					// The page's content view is set again just before releaseView is called on
					// it.
					setContentView(((BaseView)currentView).getContentView());
					((BaseView)currentView).releaseView();
				}
			}
			releaseResources();
		} 
		catch(Exception e)
		{
			AppLogs.logException(e);
		}
		
		// Runs outside the try, so it is reached even when the release throws.
		super.onDestroy();

	}

	public void finish() {
            super.finish();   
	}

	/**
	 * 从前台激活Activity(不是从后台切换到前台)时的处理
	 */
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
	}

	/**
	 * 前台激活时的处理
	 */
	protected void onResume() {
		// onShow runs on each resume, including the first after onCreate, and before the base
		// onResume.
		if (currentView!=null && currentView instanceof BaseView) {
			((BaseView)currentView).onShow();
		}
		super.onResume();
	}

	/**
	 * 后台激活时的处理
	 */
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 将Activity置于后台时
	 */
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 监听屏幕方向改变事件
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	


}
