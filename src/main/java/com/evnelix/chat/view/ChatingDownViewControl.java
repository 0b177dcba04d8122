/*
 * Bottom panel of the chat screen that hosts a paged face, gift or menu list with an optional page
 * indicator. initFaceView inflates the panel once, fills the list for the requested type and sets
 * the panel height in dp by type and screen height; later calls change nothing and return 1.
 * setFaceListener can be called before or after inflation, because the listener is stored and
 * handed to the list whenever the list exists.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evnelix.R;
import com.evnelix.chat.view.viewflow.CircleFlowsIndicator;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;
import com.evnelix.view.ScreenUtil;

public class ChatingDownViewControl extends LinearLayout {

	private Context context;

	private View gridView;

	private FaceListControl faceList;

	private CircleFlowsIndicator indicator;

	/**
	 * Kept so that a listener set before initFaceView still reaches the list once it is created.
	 */
	FaceListControl.FlowsCallback faceListener;

	public ChatingDownViewControl(Context context) {
		super(context);
		gridView = null;
		faceList = null;
		indicator = null;
		faceListener = null;
		this.context = context;
	}

	public ChatingDownViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridView = null;
		faceList = null;
		indicator = null;
		faceListener = null;
		this.context = context;
	}

	public final void setFaceListener(FaceListControl.FlowsCallback view) {
		faceListener = view;
		if (faceList != null)
			faceList.listener = faceListener;
	}

	/**
	 * @param isinviste
	 *            面板类型
	 * @return 添加视图后返回0，视图已存在时返回1
	 */
	public final int initFaceView(MyViewFlowsType isinviste) {
		int result = 0;

		// Inflating with attachToRoot true returns this control, so gridView then becomes non-null
		// and marks the panel as built.
		if (gridView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.chat_gridview_control, this, true);
			faceList = (FaceListControl) gridView.findViewById(R.id.layout_list);
			faceList.listener = faceListener;
			indicator = (CircleFlowsIndicator) gridView.findViewById(R.id.layout_indicator);

			// Each branch resets the list, adds the flows for the type and shows only the first
			// type; face and gift panels use the indicator, while menu panels pass null and hide
			// it.
			switch (isinviste) {
				case DefaultFace: 
				case DefaultFace2:
				case DefaultGifFace:
				case DefaultGifFace2:
					faceList.reset();
					faceList.addFlows(isinviste, indicator);
					faceList.showFirstTypeOnly();
					// The panel is taller when ScreenUtil reports a screen height above 960, for
					// example 148 dp instead of 120.
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(148);
					} else {
						setViewHeight(120);
					}
					break;
				case WXFace:
					faceList.reset();
					faceList.addFlows(isinviste, indicator);
					faceList.showFirstTypeOnly();
					setViewHeight(-2);
					break;
				case ChatMenu_Full:
				case ChatMenu_CutVideoOnly:
					faceList.reset();
					faceList.addFlows(isinviste, null);
					faceList.showFirstTypeOnly();
					indicator.setVisibility(View.GONE);
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(200);
					} else {
						setViewHeight(192);
					}
					break;
				case ChatMenu_Base:
				case ChatMenu_CutGift:
				case ChatMenu_CutVideo_Voice:
					faceList.reset();
					faceList.addFlows(isinviste, null);
					faceList.showFirstTypeOnly();
					indicator.setVisibility(View.GONE);
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(112);
					} else {
						setViewHeight(104);
					}
					break;
				// BigFace1, BigFace2 and DefaultGift all get 160 dp on tall screens and 130 dp
				// otherwise.
				case BigFace1:
					faceList.reset();
					faceList.addFlows(MyViewFlowsType.BigFace1, indicator);
					faceList.showFirstTypeOnly();
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(160);
					} else {
						setViewHeight(130);
					}
					break;
				case BigFace2:
					faceList.reset();
					faceList.addFlows(MyViewFlowsType.BigFace2, indicator);
					faceList.showFirstTypeOnly();
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(160);
					} else {
						setViewHeight(130);
					}
					break;
				case DefaultGift:
					faceList.reset();
					faceList.addFlows(MyViewFlowsType.DefaultGift, indicator);
					faceList.showFirstTypeOnly();
					if (ScreenUtil.getScreenSize().height > 960) {
						setViewHeight(160);
					} else {
						setViewHeight(130);
					}
					break;
			}
			result = 0;
		} else result = 1;

		return result;
	}

	/**
	 * Height is given in dp and converted to pixels, and width becomes -1, which is MATCH_PARENT.
	 * Only LinearLayout or FrameLayout parameters are changed; with no parameters yet, or another
	 * type, nothing happens.
	 */
	private void setViewHeight(int height) {
		if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) getLayoutParams();
			p.width = -1;
			p.height  = ScreenUtil.dpToPx((int)height);
			setLayoutParams(p);
		} else if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();

			p.width = -1;
			p.height = ScreenUtil.dpToPx((int)height);
			setLayoutParams(p);
		}
	}

}
