/*
 * Shows one VIP right as a row: an icon loaded by URL through Universal Image Loader and a
 * description rendered from HTML. Call showRight after construction; a null right leaves the
 * current icon and text unchanged.
 */
package com.evnelix.more.view.layout;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.more.entity.VipRight;

public class VipBelowLineView extends LinearLayout{
	
	private ImageView icon;
	
	private TextView descView;
	
	private MapResultListener callback;
	
	/**
	 * The default header image shows while loading and on failure. Results are cached in memory
	 * and on disk, and EXACTLY decodes the bitmap to the target view's size.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	public void setCallback(MapResultListener callback) {
		this.callback = callback;
	}

	public VipBelowLineView(Context context) {
		super(context);
		initView();
	}
	
	public VipBelowLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, so the layout's own root params are dropped. The
		// MATCH_PARENT width and WRAP_CONTENT height passed to addView set its size.
		View rootView = inflater.inflate(R.layout.view_vip_below_line, null);
		addView(rootView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	  
		icon = (ImageView) rootView.findViewById(R.id.left_ico);
		
		descView = (TextView) rootView.findViewById(R.id.tv1);
		
	}

	public void showRight(VipRight right){
		if(right != null){
			ImageLoader.getInstance().displayImage(right.getImg_url(),icon,displayOptions);
			// Tags in the description become styled spans rather than raw markup.
			Spanned spanned = Html.fromHtml(right.getDescription());
			descView.setText(spanned);
		}
	}

}
