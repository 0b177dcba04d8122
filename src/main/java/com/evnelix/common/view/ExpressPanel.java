package com.evnelix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evnelix.chat.view.ChatingDownViewControl;
import com.evnelix.chat.view.FaceListControl;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;

/**
 * 表情面板：分页显示表情（含删除键 "DE.."），点击的表情以类型 1 交给监听者
 */
public class ExpressPanel extends LinearLayout implements FaceListControl.FlowsCallback {

	/** 表情类型：表情符号 */
	public static final int TYPE_EMOJI = 1;

	public interface OnExpressSelectedListener {
		void onExpressSelected(int type, GifItem item);
	}

	private OnExpressSelectedListener listener;

	public ExpressPanel(Context context) {
		this(context, null);
	}

	public ExpressPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The face view is built in code and shows the WXFace set only.
		ChatingDownViewControl faceView = new ChatingDownViewControl(context);
		faceView.setOrientation(VERTICAL);
		addView(faceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		faceView.initFaceView(MyViewFlowsType.WXFace);
		faceView.setFaceListener(this);
	}

	public void setOnExpressSelectedListener(OnExpressSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFlowsEvent(MyViewFlowsType flowsType, Object data) {
		// Data that is not a GifItem is dropped; every item is reported as TYPE_EMOJI whatever
		// flowsType it came from.
		if (listener != null && data instanceof GifItem) {
			listener.onExpressSelected(TYPE_EMOJI, (GifItem) data);
		}
	}
}
