/*
 * Shows one VIP plan row with an icon, a name, an HTML description and a price button, and reports
 * taps back to its owner. Both constructors run initView, which inflates view_vip_top_line into
 * this layout and routes clicks on the buy button and on the surrounding box to one listener.
 * setVipInfo fills the views and keeps the plan. The listener sends that plan through the
 * MapResultListener as result code 1 under the key vipInfo, so setLayoutCallback must be called
 * before the first tap.
 */
package com.evnelix.more.view.layout;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.common.callback.MapResultListener;
import com.evnelix.more.entity.VipInfo;

import java.util.HashMap;
import java.util.Map;

public class VipTopLineView extends LinearLayout {
	private ImageView icon;
    private TextView nameView;
    private TextView limitDateView;
    private Button buyButton;
    private RelativeLayout allBox;
    private VipInfo vipInfo;
    private MapResultListener layoutCallback;
    
  	/**
  	 * Shows the default header while loading or on failure, and caches images in memory and on
  	 * disk.
  	 */
  	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
  			.showImageOnLoading(R.drawable.ms_common_def_header)
  			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
  			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	
	public final void setLayoutCallback(MapResultListener iLayoutCallback) {
		layoutCallback = iLayoutCallback;
	}
	
	public VipTopLineView(Context context)
    {
        super(context);
        initView();
    }
	
	public VipTopLineView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initView();
    }
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the params below make it full width with wrapped height.
		View view = inflater.inflate(R.layout.view_vip_top_line, null);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(view, para);
		
		icon = (ImageView) view.findViewById(R.id.left_ico);
		nameView = (TextView) view.findViewById(R.id.name);
		limitDateView = (TextView) view.findViewById(R.id.limitDate);
		allBox = (RelativeLayout) view.findViewById(R.id.all_box);
		buyButton = (Button) view.findViewById(R.id.buy_vip_button);
		buyButton.setOnClickListener(clickListener);
		allBox.setOnClickListener(clickListener);
	}
	
	public final void setVipInfo(VipInfo vipInfo) {
	    // A null argument is ignored, so the plan already shown and the stored vipInfo remain.
	    if(vipInfo != null) {
	    	this.vipInfo = vipInfo;
	    	
	    	 ImageLoader.getInstance().displayImage(vipInfo.getIcon(), icon,
	 				imageOptions);
	    	 nameView.setText(vipInfo.getName());
	         // The description is parsed as HTML, so its markup renders as styled text.
	         limitDateView.setText(Html.fromHtml(vipInfo.getDescription()));
	         buyButton.setText(vipInfo.getPrice_text());
	    }
    }
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buy_vip_button || allBox.getId() == R.id.all_box) {
				Map<String, Object> result = new HashMap<String,Object>();
				// The map carries the plan last passed to setVipInfo, or null if none has been set
				// yet.
				result.put("vipInfo", vipInfo);
				layoutCallback.onMapResult(1, result);
			}
				
		}
	};
	
}
