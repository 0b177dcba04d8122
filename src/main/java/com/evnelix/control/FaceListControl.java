/*
 * Holds state for a face selection control: public pages of MyViewFlows, indicators keyed by
 * Integer, and a selection listener. The private eventListener reacts only when a listener is set,
 * handing the int result to MyViewFlowsType.valueOfDefault.
 */
package com.evnelix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.viewflow.CircleFlowsIndicator;
import com.evnelix.control.viewflow.MyViewFlows;
import com.evnelix.control.viewflow.MyViewFlowsType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情选择列表
 */
public class FaceListControl extends LinearLayout {
	public ArrayList<MyViewFlows> pages = null;

	private HashMap<Integer, CircleFlowsIndicator> indicators = null;

	public OnFaceSelectListener listener = null;


	/**
	 * Declares no methods, so any object can serve as the listener.
	 */
	public interface OnFaceSelectListener {
	}


	public FaceListControl(Context context) {
		super(context);
		this.context = context;
	}

	public FaceListControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Context context;


	/**
	 * Does nothing when listener is null.
	 */
	private ValueCallback eventListener = new ValueCallback() {
		@Override
		public void onResult(int result, Object ob) {
			if (listener != null)
			{
				MyViewFlowsType.valueOfDefault(result);
			}
		}
	};
}
