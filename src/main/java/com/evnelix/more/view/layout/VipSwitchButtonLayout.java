/*
 * A tab-style button. setItem gives it a label and an order number, and setSelected switches the
 * label colour and shows or hides the underline. A tap reports the order to the MapResultListener
 * as result code 2, stored under the key "order". Call setCallback before the first tap, because
 * the click handler calls the callback without a null check.
 */
package com.evnelix.more.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.callback.MapResultListener;

import java.util.HashMap;
import java.util.Map;

public class VipSwitchButtonLayout extends LinearLayout {

	private RelativeLayout rootBox;
	
	private TextView nameView;
	
	private TextView underLine;
	
	/**
	 * The index reported on tap; it is 0 until setItem is called.
	 */
	private int order;
	
	private MapResultListener callback;
	
	public void setCallback(MapResultListener callback) {
		this.callback = callback;
	}

	public VipSwitchButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VipSwitchButtonLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_vip_switch_button,
				null);

		rootBox = (RelativeLayout) rootView.findViewById(R.id.root_box);
		nameView = (TextView) rootView.findViewById(R.id.name);
		underLine = (TextView) rootView.findViewById(R.id.under_line);
		// Only the inner root_box takes clicks, not this outer layout.
		rootBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The int is boxed, so receivers read it back as an Integer.
				map.put("order", order);
				callback.onMapResult(2, map);
			}
		});
		
		// The view is inflated with no parent, then added so that it fills this layout in both
		// directions.
		addView(rootView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private OnClickListener noopClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// ignored
		}
	};

	@Override
	public void setSelected(boolean selected){
		// Selected means an orange label with a visible underline. Unselected means a grey label
		// with the underline GONE, so it takes no space.
		if (selected) {
			nameView.setTextColor(Color.parseColor("#fe7837"));
			underLine.setVisibility(View.VISIBLE);
		}else{
			nameView.setTextColor(Color.parseColor("#919191"));
			underLine.setVisibility(View.GONE);
		}
	}
	
	public void setItem(String name,int order) {
		nameView.setText(name);
		this.order = order;
	}
}
