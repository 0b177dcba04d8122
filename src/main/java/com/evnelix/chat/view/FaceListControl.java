/*
 * Hosts one MyViewFlows pager per MyViewFlowsType, stacked in this LinearLayout, each optionally
 * paired with a CircleFlowsIndicator kept in a map keyed by the pager's hashCode, which is also
 * used as the pager's view id. reset() must run first, because addFlows does nothing while the
 * pager list is null. addFlows creates or reuses the pager for a type, gives it its items and page
 * size, and binds it. showFirstTypeOnly then shows the first type added and hides the rest. Pager
 * events reach the outside through one shared ValueCallback that turns the int event model into a
 * MyViewFlowsType before calling listener.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evnelix.chat.view.face.FaceUtil;
import com.evnelix.chat.view.viewflow.CircleFlowsIndicator;
import com.evnelix.chat.view.viewflow.MyViewFlows;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.view.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceListControl extends LinearLayout {
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * Stays null until reset(), and reset() replaces it with a fresh list each time, so references
	 * taken earlier go stale.
	 */
	public ArrayList<MyViewFlows> flowsList = null;
	/**
	 * Passed to each new MyViewFlows constructor; it is 0 until reset() sets it to 1.
	 */
	private int viewFlowsMode;
	/**
	 * 滑块分页控件集合
	 */
	private HashMap<Integer,CircleFlowsIndicator> indicatorMap = null;
	/**
	 * 滑块和分页控件回调
	 */
	public FlowsCallback listener = null;
	/**
	 * 滑块和分页控件事件侦听，用来处理各个滑块和分页控件触发的事件
	 */
	private ValueCallback eventListener = new ValueCallback(){
		@Override
		public final void onResult(int eventModel, Object ob){
			if(null != listener){
				listener.onFlowsEvent(MyViewFlowsType.valueOfDefault(eventModel),ob);
			}
		}
	};
	public FaceListControl(final Context context) {
		super(context);
		this.context = context;
	}

	public FaceListControl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Clears the indicator map, drops all pagers and removes every child view, leaving the control
	 * empty but ready for addFlows.
	 */
	public final void reset(){
		viewFlowsMode = 1;
		if(null != indicatorMap){
			indicatorMap.clear();
		}else{
			indicatorMap = new HashMap<Integer, CircleFlowsIndicator>(1);
		}
		if(null != flowsList){
			flowsList.clear();
			flowsList = null;
		}
		flowsList = new ArrayList<MyViewFlows>(1);
		removeAllViews();
	}

	/**
	 * Repeat calls with a type already present reuse its pager, so the type's items and page size
	 * are set again and it is rebound rather than duplicated.
	 */
	public final void addFlows(final MyViewFlowsType FlowsType, final CircleFlowsIndicator indicator){

		MyViewFlows bindListItem = null;
		if(null != flowsList){
			boolean attached = false;
			for(int i=0,ii=flowsList.size();i<ii;i++){
				if(flowsList.get(i).flowsType.equals(FlowsType)){
					bindListItem = flowsList.get(i);
					// The id set below equals hashCode, so a non-null findViewById means the pager
					// is still in this layout; a pager that was removed is added again.
					attached = null != this.findViewById(bindListItem.hashCode());
					break;
				}
			}
			// 已在布局中的滑块不再重复添加
			if(!attached){
				if(null == bindListItem){
					bindListItem = new MyViewFlows(context, viewFlowsMode);
					bindListItem.setId(bindListItem.hashCode());
					bindListItem.eventCallback = eventListener;
					bindListItem.flowsType = FlowsType;
					flowsList.add(bindListItem);
				}
				// Each pager fills the parent, so several stacked pagers rely on showFirstTypeOnly
				// or visibility changes to show only one.
				this.addView(bindListItem,ScreenUtil.fillParams);
			}
		}

		// A null indicator leaves any earlier mapping for this pager in place.
		if( null != bindListItem && null != indicatorMap  && null != indicator){
			indicatorMap.put(bindListItem.hashCode(), indicator);
			bindListItem.setIndicator(indicator);
		}

		if(null != bindListItem){
			Log.d("zhaopei", "FlowsType:"+FlowsType);
			// Per-type items per page, for example 18 for DefaultFace, 21 for WXFace, 2 for
			// BigFace2; every ChatMenu_ type gets the same 8-per-page media list. Other types keep
			// their old items but are still rebound.
			switch( FlowsType ){
				case DefaultFace:
					bindListItem.setNumPerScreen(18);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.DefaultFace));
					break;
				case WXFace:
					bindListItem.setNumPerScreen(21);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.WXFace));
					break;
				case DefaultFace2:
					bindListItem.setNumPerScreen(18);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.DefaultFace2));
					break;
				case DefaultGifFace:
					bindListItem.setNumPerScreen(18);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.DefaultGifFace));
					break;
				case DefaultGifFace2:
					bindListItem.setNumPerScreen(18);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.DefaultGifFace2));
					break;
				case BigFace1:
					bindListItem.setNumPerScreen(8);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getFaceMap(FaceUtil.FaceType.BigFace_1));
					break;
				case BigFace2:
					bindListItem.setNumPerScreen(2);
					bindListItem.faceItems = FaceUtil.toGifItems(FaceUtil.getSpecialFaces());
					break;
				case ChatMenu_Base:
					bindListItem.setNumPerScreen(8);
					bindListItem.mediaItems = MediaOptions.toList(MediaOptions.createOptions());
					break;
				case ChatMenu_Full:
					bindListItem.setNumPerScreen(8);
					bindListItem.mediaItems = MediaOptions.toList(MediaOptions.createOptions());
					break;
				case ChatMenu_CutGift:
					bindListItem.setNumPerScreen(8);
					bindListItem.mediaItems = MediaOptions.toList(MediaOptions.createOptions());
					break;
				case ChatMenu_CutVideoOnly:
					bindListItem.setNumPerScreen(8);
					bindListItem.mediaItems = MediaOptions.toList(MediaOptions.createOptions());
					break;
				case ChatMenu_CutVideo_Voice:
					bindListItem.setNumPerScreen(8);
					bindListItem.mediaItems = MediaOptions.toList(MediaOptions.createOptions());
					break;
			}
			bindListItem.bindFlows(FlowsType);
		}
	}

	/**
	 * The first list entry is the first type added since reset(); pagers of that type and their
	 * indicators become VISIBLE, all others GONE.
	 */
	public final void showFirstTypeOnly(){
		if(null != flowsList && flowsList.size() > 0){
			MyViewFlowsType firstType = flowsList.get(0).flowsType;
			if(null != flowsList){
				for(int i=0,ii=flowsList.size();i<ii;i++){
					if(flowsList.get(i).flowsType.equals(firstType)){
						flowsList.get(i).setVisibility(View.VISIBLE);
						if(null != indicatorMap && indicatorMap.size() > 0 && indicatorMap.containsKey(flowsList.get(i).hashCode())){
							indicatorMap.get(flowsList.get(i).hashCode()).setVisibility(View.VISIBLE);
						}
					}else{
						flowsList.get(i).setVisibility(View.GONE);
						if(null != indicatorMap && indicatorMap.size() > 0 && indicatorMap.containsKey(flowsList.get(i).hashCode())){
							indicatorMap.get(flowsList.get(i).hashCode()).setVisibility(View.GONE);
						}
					}
				}
			}
			invalidate();
		}
	}

	/**
	 * Receives every pager event together with its type and payload.
	 */
	public static  interface  FlowsCallback
	{
		void onFlowsEvent(MyViewFlowsType flowsType, Object data);
	} ;

}
