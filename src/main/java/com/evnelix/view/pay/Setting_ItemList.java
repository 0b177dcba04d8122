/*
 * A TableLayout that keeps the Context it was built with and holds an optional ValueCallback and
 * item list; it adds no behaviour of its own to the base layout.
 */
package com.evnelix.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.evnelix.control.task.ValueCallback;

import java.util.ArrayList;

public class Setting_ItemList extends TableLayout {
	public ValueCallback eventListener = null;
	ArrayList<Object> items = null;

	public Context context;
	public Setting_ItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

}
