/*
 * Builds and caches the grid shown for a face page or a chat media-menu page, and routes taps on
 * it to one callback. A caller picks the kind with setViewFlowsType, which records it and builds
 * the grid at once, and getOrCreateView then returns the same instance on each call. Face kinds
 * share one FaceListView and menu kinds share one MediaMenuListView. Each grid is configured only
 * when it is first created, so its columns, spacing and padding follow the kind set at that
 * moment. The shared click listener reads the current kind when a tap arrives and forwards the
 * tapped item with that kind's code.
 */
package com.evnelix.chat.view.viewflow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.evnelix.R;
import com.evnelix.chat.entity.ResItem;
import com.evnelix.chat.view.FaceListView;
import com.evnelix.chat.view.MediaMenuListView;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.view.ScreenUtil;

public final class ViewFlowPanel extends View {
	private Context context = null;
	private FaceListView faceListView = null;
	private MediaMenuListView mediaMenuListView = null;
	/**
	 * May be set before or after the grid exists, because the listener reads it on each tap; while
	 * it is null, taps are dropped.
	 */
	private ValueCallback itemClickCallback = null;
	/**
	 * Starts as NONE, for which getOrCreateView returns null and taps are ignored; it decides both
	 * which grid is built and how taps are forwarded.
	 */
	private MyViewFlowsType viewFlowsType = MyViewFlowsType.NONE;
	public ViewFlowHelper flowCallback = null;

	public ViewFlowPanel(Context context) {
		super(context);
		this.context = context;
	}
	
	public final void setViewFlowsType(MyViewFlowsType initType) {
		viewFlowsType = initType;
		getOrCreateView();
	}
	
	public final void setItemClickCallback(ValueCallback listItemOnClickListener) {
		itemClickCallback = listItemOnClickListener;
	}
	
	/**
	 * Returns null for any kind outside the two groups below. Because a grid is kept after its
	 * first creation, switching later from one face kind to another still returns the grid laid
	 * out for the first kind.
	 */
	public final View getOrCreateView() {
		switch (viewFlowsType) {
		case DefaultFace:
		case WXFace:
		case DefaultFace2:
		case BigFace1:
		case BigFace2:
		case DefaultGifFace:
		case DefaultGifFace2:
			if (faceListView == null) {
				faceListView=new FaceListView(context);
				faceListView.setFocusableInTouchMode(false);
				faceListView.setSelector(R.drawable.view_face_bg);
				faceListView.setClickable(false);
				// Worked case: BigFace1 on a screen 1080 wide gets 4 columns, horizontal spacing
				// 10 and vertical spacing 4 here, then padding 30, 10, 27, 10 from the block
				// further down.
				if (viewFlowsType == MyViewFlowsType.BigFace1) {
					faceListView.setNumColumns(4);
					// Layout switches at a screen width of 800: below it spacing is tighter, and
					// vertical spacing is left at the grid default.
					if (ScreenUtil.getScreenSize().width < 800) {
						faceListView.setHorizontalSpacing(5);
					}
					else {
						faceListView.setHorizontalSpacing(10);
						faceListView.setVerticalSpacing(4);
					}
				}
				else if (viewFlowsType == MyViewFlowsType.BigFace2) {
					faceListView.setNumColumns(4);
					if (ScreenUtil.getScreenSize().width < 800) {
						faceListView.setHorizontalSpacing(5);
					}
					else {
						faceListView.setHorizontalSpacing(10);
						faceListView.setVerticalSpacing(4);
					}
				}
				else if (viewFlowsType == MyViewFlowsType.WXFace) {
					faceListView.setNumColumns(7);
					// WX padding and row spacing come from dimension resources in pixels, which is
					// why the later fixed-padding block skips this kind.
					int wx_face_grid_left_padding = context.getResources().getDimensionPixelSize(R.dimen.wx_face_grid_left_padding);
					int wx_face_grid_vertical_spacing = context.getResources().getDimensionPixelSize(R.dimen.wx_face_grid_vertical_spacing);
					faceListView.setPadding(wx_face_grid_left_padding, 0, wx_face_grid_left_padding, 0);
					faceListView.setVerticalSpacing(wx_face_grid_vertical_spacing);
				}
				else {
					// The remaining kinds, the two default and the two GIF kinds, use 6 columns;
					// for example, DefaultGifFace on a screen 720 wide gets spacing 3 and 7 here
					// and padding 20, 14, 19, 6 below.
					faceListView.setNumColumns(6);
					if (ScreenUtil.getScreenSize().width < 800) {
						if (viewFlowsType == MyViewFlowsType.DefaultGifFace || viewFlowsType == MyViewFlowsType.DefaultGifFace2) {
							faceListView.setHorizontalSpacing(3);
							faceListView.setVerticalSpacing(7);
						}
						else {
							faceListView.setHorizontalSpacing(5);
							faceListView.setVerticalSpacing(10);
						}
					}
					else {
						if (viewFlowsType == MyViewFlowsType.DefaultGifFace || viewFlowsType == MyViewFlowsType.DefaultGifFace2) {
							faceListView.setHorizontalSpacing(6);
							faceListView.setVerticalSpacing(6);
						}
						else {
							faceListView.setHorizontalSpacing(7);
							faceListView.setVerticalSpacing(11);
						}
					}
				}
				// WXFace is the only kind that sets padding above, and it is excluded here, so
				// this fixed padding never overwrites an earlier value.
				if (viewFlowsType != MyViewFlowsType.WXFace) {
					if (ScreenUtil.getScreenSize().width < 800) {
						if (viewFlowsType == MyViewFlowsType.DefaultFace || viewFlowsType == MyViewFlowsType.DefaultFace2) {
							faceListView.setPadding(20, 14, 19, 6);
						}
						else if (viewFlowsType == MyViewFlowsType.DefaultGifFace || viewFlowsType == MyViewFlowsType.DefaultGifFace2) {
							faceListView.setPadding(20, 14, 19, 6);
						}
						else {
							faceListView.setPadding(20, 6, 19, 6);
						}
					}
					else {
						if (viewFlowsType == MyViewFlowsType.DefaultFace || viewFlowsType == MyViewFlowsType.DefaultFace2) {
							faceListView.setPadding(20, 20, 18, 6);
						}
						else if (viewFlowsType == MyViewFlowsType.DefaultGifFace || viewFlowsType == MyViewFlowsType.DefaultGifFace2) {
							faceListView.setPadding(20, 18, 16, 8);
						}
						else {
							faceListView.setPadding(30, 10, 27, 10);
						}
					}
				}
				faceListView.setGravity(Gravity.CENTER);
				faceListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				// The listener is attached only when the grid is created, which is enough because
				// the same instance is reused afterwards.
				faceListView.setOnItemClickListener(itemClickListener);
			}
			return faceListView;
		case ChatMenu_Full:
		case ChatMenu_Base:
		case ChatMenu_CutGift:
		case ChatMenu_CutVideo_Voice:
		case ChatMenu_CutVideoOnly:
			if(mediaMenuListView == null){
				mediaMenuListView = new MediaMenuListView(context);
				mediaMenuListView.setFocusableInTouchMode(false);
				mediaMenuListView.setClickable(false);
				mediaMenuListView.setSelector(R.drawable.transparent);
				MyViewFlowsType viewFlowsType = MyViewFlowsType.ChatMenu_Base;
				mediaMenuListView.setNumColumns(4);
				// Below width 800 the vertical spacing stays at the grid default and the padding
				// is tighter.
				if(ScreenUtil.getScreenSize().width < 800){
					mediaMenuListView.setHorizontalSpacing(2);
					mediaMenuListView.setPadding(5, 12, 5, 2);
				}else{
					mediaMenuListView.setHorizontalSpacing(4);
					mediaMenuListView.setVerticalSpacing(6);
					mediaMenuListView.setPadding(6, 18, 6, 10);
				}
				mediaMenuListView.setGravity(Gravity.CENTER);
				mediaMenuListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				mediaMenuListView.setOnItemClickListener(itemClickListener);
			}
			return mediaMenuListView;
		default:
			return null;
		}
	}
	
	/**
	 * The position arg2 is used to look up the tapped item in the grid of the current kind. A face
	 * item with null data, or a menu item whose resId is negative, produces no callback, so the
	 * caller gets only items that carry data or a non-negative resource id.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (ViewFlowPanel.this.itemClickCallback != null) {
				switch (viewFlowsType) {
				case DefaultFace:
				case WXFace:
				case DefaultFace2:
				case BigFace1:
				case BigFace2:
				case DefaultGifFace:
				case DefaultGifFace2:
					GifItem info = faceListView.getFaceItem(arg2);
					if (info != null && info.data != null) {
						itemClickCallback.onResult(viewFlowsType.getCode(), info);
					}
					break;
				case ChatMenu_Full:
				case ChatMenu_Base:
				case ChatMenu_CutGift:
				case ChatMenu_CutVideo_Voice:
				case ChatMenu_CutVideoOnly:
					ResItem resItem = mediaMenuListView.getMediaItem(arg2);
					if (resItem != null && resItem.resId >= 0) {
						itemClickCallback.onResult(viewFlowsType.getCode(), resItem);
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
