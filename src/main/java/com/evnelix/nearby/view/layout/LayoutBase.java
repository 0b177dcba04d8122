/*
 * Base for layout helpers: the constructor stores the Context and a LayoutInflater built from it,
 * and subclasses fill in the protected view.
 */
package com.evnelix.nearby.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 
 * Description : 基本布局类
 */
public abstract class LayoutBase {
	protected LayoutInflater inflater;
	protected View view;
	protected Context context;
	
	public LayoutBase(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
}
