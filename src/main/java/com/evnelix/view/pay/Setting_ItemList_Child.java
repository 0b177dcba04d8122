/*
 * A LinearLayout row that records whether it is selected, checkable or marked and its list
 * position, and reports clicks to an optional ValueCallback.
 */
package com.evnelix.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.evnelix.control.task.ValueCallback;

public class Setting_ItemList_Child extends LinearLayout{

	public boolean selected = false;
	public boolean checkable = false;
	public int position = -1;
	public Boolean marked=false;
	
	View contentView = null;
	TableRow tableRow = null;

	public  ValueCallback listener=null;

	private Context context=null;
	
	public Setting_ItemList_Child(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Sends event code 1 with this row's position to the listener; position stays -1 until set,
	 * and a click with no listener does nothing.
	 */
	OnClickListener clickListener = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(listener != null){
				listener.onResult(1, position);
			}
		}
	};

}
