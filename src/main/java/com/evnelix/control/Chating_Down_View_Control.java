/*
 * Keeps its Context and has fields for a content view, a chat FaceListControl, a page indicator
 * and a FaceListControl.FlowsCallback listener.
 */
package com.evnelix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evnelix.chat.view.FaceListControl;
import com.evnelix.chat.view.viewflow.CircleFlowsIndicator;

public class Chating_Down_View_Control	extends LinearLayout {

	private View contentView = null;


	private FaceListControl faceList = null;

	private CircleFlowsIndicator indicator = null;

	public Chating_Down_View_Control(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	private Context context = null;
	FaceListControl.FlowsCallback listener = null;

}
