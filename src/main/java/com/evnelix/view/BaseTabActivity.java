/*
 * Tab activity base that logs onCreate and onDestroy under the concrete subclass's simple name,
 * each after the superclass call.
 */
package com.evnelix.view;

import android.app.TabActivity;
import android.os.Bundle;

import com.evnelix.control.tools.AppLogs;

/**
 * Activity基类
 * 
 */
public class BaseTabActivity extends TabActivity {

	/**
	 * 子类在重写oncreate的时候必须首先调用这个方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogs.log(getClass().getSimpleName(), "onCreate");
	}

	protected void onDestroy() {
		super.onDestroy();
		AppLogs.log(getClass().getSimpleName(), "onDestroy");
	}
}
