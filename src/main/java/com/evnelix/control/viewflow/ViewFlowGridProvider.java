/*
 * Builds and caches the grid shown as one page of a view flow, picked by the type field: the chat
 * menu types get a MediaMenuListView and the face types get a FaceListView. getContentView creates
 * that view on its first call. It sets columns, spacing and padding from the type and from whether
 * the screen width is below 800, attaches the item click listener, and returns the same instance
 * on later calls. Any type not listed yields null.
 */
package com.evnelix.control.viewflow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evnelix.R;
import com.evnelix.control.FaceListView;
import com.evnelix.control.MediaMenuListView;
import com.evnelix.view.ScreenUtil;

public final class ViewFlowGridProvider
  extends View
{
	private Context context;
	private AdapterView.OnItemClickListener itemClickListener;
	private MyViewFlowsType type;

	private MediaMenuListView mediaMenuListView;
	private FaceListView faceListView;

	public ViewFlowGridProvider(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The type field is read on every call, but settings are applied only when the view is
	 * created. If type changes afterwards, the cached view comes back unchanged, and the listener
	 * attached is whatever itemClickListener held at that first call.
	 */
	public final View getContentView()
	{
		switch(type)
		{
		case ChatMenu_Full:
		case ChatMenu_Base:
		case ChatMenu_CutGift:
		case ChatMenu_CutVideo_Voice:
		case ChatMenu_CutVideoOnly:
			
			if (this.mediaMenuListView == null) {
				this.mediaMenuListView = new MediaMenuListView(this.context);
				this.mediaMenuListView.setFocusableInTouchMode(false);
				this.mediaMenuListView.setClickable(false);
				this.mediaMenuListView.setSelector(R.drawable.transparent);
				
				// Example: ChatMenu_Base on a 720-wide screen gets 3 columns, horizontal spacing 2
				// and padding 5,12,5,2; every other chat menu type gets 4 columns.
				if(this.type == MyViewFlowsType.ChatMenu_Base){
					this.mediaMenuListView.setNumColumns(3);
				}
				else{
					this.mediaMenuListView.setNumColumns(4);
				}
				
				// Narrow screens set no vertical spacing, so the grid keeps its own default there.
				if(ScreenUtil.getScreenSize().width < 800) {
					this.mediaMenuListView.setHorizontalSpacing(2);
					this.mediaMenuListView.setPadding(5, 12, 5, 2);
				}
				else {
					this.mediaMenuListView.setHorizontalSpacing(4);
					this.mediaMenuListView.setVerticalSpacing(6);
					this.mediaMenuListView.setPadding(6, 18, 6, 10);
				}
				
				this.mediaMenuListView.setGravity(17);
				// Stretch mode 2 is GridView.STRETCH_COLUMN_WIDTH, so columns widen to fill the
				// row width left after spacing.
				this.mediaMenuListView.setStretchMode(2);
				this.mediaMenuListView.setOnItemClickListener(itemClickListener);
			}
			return this.mediaMenuListView;
		case DefaultFace:
		case BigFace1:
		case BigFace2:
		case DefaultGifFace:
			if (faceListView == null) {
				this.faceListView = new FaceListView(this.context);
				this.faceListView.setFocusableInTouchMode(false);
				this.faceListView.setSelector(R.drawable.view_face_bg);
				this.faceListView.setClickable(false);
				
				// BigFace1 and BigFace2 get identical columns and spacing, and later share the
				// same padding, so the two big types end up configured alike.
				if(this.type == MyViewFlowsType.BigFace1) {
					this.faceListView.setNumColumns(4);
					
					if(ScreenUtil.getScreenSize().width < 800) {
						this.faceListView.setHorizontalSpacing(5);
					}
					else {
						this.faceListView.setHorizontalSpacing(10);
						this.faceListView.setVerticalSpacing(4);
					}
				}
				else if(this.type == MyViewFlowsType.BigFace2) {
					this.faceListView.setNumColumns(4);
					
					if(ScreenUtil.getScreenSize().width < 800) {
						this.faceListView.setHorizontalSpacing(5);
					}
					else {
						this.faceListView.setHorizontalSpacing(10);
						this.faceListView.setVerticalSpacing(4);
					}
				}
				else {
					// DefaultFace and DefaultGifFace share 6 columns but differ in
					// horizontal/vertical spacing: narrow screens use 5/10 versus 3/7, wide
					// screens 7/11 versus 6/6.
					this.faceListView.setNumColumns(6);
					
					if(ScreenUtil.getScreenSize().width < 800) {
						if (this.type == MyViewFlowsType.DefaultGifFace) {

							this.faceListView.setHorizontalSpacing(3);
							this.faceListView.setVerticalSpacing(7);
						} else {

							this.faceListView.setHorizontalSpacing(5);
							this.faceListView.setVerticalSpacing(10);
						}
					}
					else {
						if (this.type == MyViewFlowsType.DefaultGifFace) {

							this.faceListView.setHorizontalSpacing(6);
							this.faceListView.setVerticalSpacing(6);
						} else {

							this.faceListView.setHorizontalSpacing(7);
							this.faceListView.setVerticalSpacing(11);
						}
					}
				}
				
				// Padding is chosen in a second pass on the same width test. On narrow screens
				// both default types get 20,14,19,6 and both big types get 20,6,19,6.
				if(ScreenUtil.getScreenSize().width < 800) {
					if(this.type == MyViewFlowsType.DefaultFace) {
						this.faceListView.setPadding(20, 14, 19, 6);
					}
					else if(this.type == MyViewFlowsType.DefaultGifFace){
						this.faceListView.setPadding(20, 14, 19, 6);
					}
					else {
						this.faceListView.setPadding(20, 6, 19, 6);
					}
				}
				else {
					if(this.type == MyViewFlowsType.DefaultFace) {
						this.faceListView.setPadding(20, 20, 18, 6);
					}
					else if(this.type == MyViewFlowsType.DefaultGifFace){
						this.faceListView.setPadding(20, 18, 16, 8);
					}
					else {
						this.faceListView.setPadding(30, 10, 27, 10);
					}
				}
				
				this.faceListView.setGravity(17);
				this.faceListView.setStretchMode(2);
				this.faceListView.setOnItemClickListener(itemClickListener);
			}
			
			return this.faceListView;
		}
		// Reached for any type outside the two groups above.
		return null;
	}
}
