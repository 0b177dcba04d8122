/*
 * A LinearLayout that inflates a fixed layout holding a text label and a progress bar into itself,
 * and lets callers change the label text.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;

public class RefreshLoadProcessBar extends LinearLayout {
	public Context context;
	private RelativeLayout mainLayout;
	private TextView textView;
	private ProgressBar progressBar;

	public RefreshLoadProcessBar(Context context) {
		super(context);
		this.context = context;
		// Both constructors store the context before initView, which uses it to get the inflater.
		initView();
	}

	public RefreshLoadProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated root a child of this view, so the lookups
		// below search inside it.
		inflater.inflate(R.layout.control_refreshloadprocessbar, this, true);
		mainLayout = (RelativeLayout) findViewById(R.id.control_refreshloadprocess_bar_main);
		// Both children are looked up under the main RelativeLayout; if the layout lacks either
		// id, setText fails with NullPointerException.
		textView = (TextView) mainLayout.findViewById(R.id.control_refreshloadprocess_bar_text);
		progressBar = (ProgressBar) mainLayout.findViewById(R.id.control_refreshloadprocess_bar_load);
	}

	public final void setText(CharSequence text) {
		textView.setText(text);
		textView.getText().length();
	}
}
