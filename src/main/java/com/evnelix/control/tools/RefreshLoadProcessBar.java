/*
 * Compound view that inflates control_refreshloadprocessbar into itself and keeps references to
 * its bar container, label, progress bar and time label for a pull or load-more indicator.
 */
package com.evnelix.control.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;

/**
 * 拉动，上拉显示进度条
 * id:R.id.control_refreshloadprocess_bar_main
 */
public class RefreshLoadProcessBar extends LinearLayout {

	public Context context;
	private RelativeLayout barLayout;
	private TextView textView;
	private ProgressBar progressBar;
	private TextView timeView;
	/**
	 * Layout inflation calls the (Context, AttributeSet) constructor, so this one lets the view be
	 * declared in XML.
	 */
	public RefreshLoadProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.control_refreshloadprocessbar, this,
				true);

		// The label and progress bar are looked up inside barLayout, so they must be its
		// descendants; the time label is searched from this whole view.
		barLayout=(RelativeLayout) this.findViewById(R.id.control_refreshloadprocess_bar_main);
		textView = (TextView) this.barLayout.findViewById(R.id.control_refreshloadprocess_bar_text);
		progressBar = (ProgressBar) this.barLayout.findViewById(R.id.control_refreshloadprocess_bar_load);
		timeView = (TextView) this.findViewById(R.id.control_refreshloadprocess_bar_text_time);
	}

}
