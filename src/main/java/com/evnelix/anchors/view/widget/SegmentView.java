/*
 * Lays out one TextView tab per entry of the tab list cached under "nearlist", the same source
 * AnchorsFragmentAcivity uses for its pages, so tab index i matches page i. The first tab is
 * selected on build. selectTab marks one view selected in orange and turns the rest white. A click
 * on an unselected tab selects it and passes its TabClass to the listener. With a single tab, no
 * click listener is attached at all.
 */
package com.evnelix.anchors.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.anchors.entity.TabClass;
import com.evnelix.common.link.ApiParser;
import com.evnelix.control.init.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class SegmentView extends LinearLayout {
	private OnSegmentViewClickListener listener;
	private List<TextView> tabViews = new ArrayList<TextView>();

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildTabs();
	}

	public SegmentView(Context context) {
		super(context);
		buildTabs();
	}

	private void buildTabs() {
		List<TabClass> tabs;
		String localChannelListStr = SharedPrefsHelper
				.getString("nearlist", "");
		ApiParser parser = new ApiParser();
		tabs = parser.parseTabs(localChannelListStr);
		// An empty list leaves the strip without tabs or a selection.
		if (tabs.size() > 0) {
			if (tabs.size() == 1) {
				TabClass tc = tabs.get(0);
				addTab(tc, false);
			} else {
				for (int i = 0; i < tabs.size(); i++) {
					TabClass tc = tabs.get(i);
					addTab(tc, true);
				}
			}
			selectTab(tabViews.get(0));
		}
	}

	/**
	 * Compares by identity, so a view not in tabViews deselects every tab.
	 */
	public void selectTab(TextView v) {
		for (TextView textView : tabViews) {
			if (v == textView) {
				textView.setSelected(true);
				textView.setTextColor(Color.parseColor("#f16d2d"));
			} else {
				textView.setSelected(false);
				textView.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
	}

	private void addTab(TabClass tc, boolean isOnClickListener) {
		TextView textView = new TextView(getContext());
		// Weight 1 on every tab splits the strip's width equally among them.
		LayoutParams layoutParams = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		textView.setLayoutParams(layoutParams);
		textView.setText(tc.name);
		textView.setTextColor(Color.parseColor("#FFFFFF"));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(3, 0, 3, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setBackgroundResource(R.drawable.segment_view_bg);
		// The tag carries the TabClass that the click listener passes on.
		textView.setTag(tc);
		tabViews.add(textView);
		addView(textView);
		invalidate();
		if (isOnClickListener) {
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the already selected tab does nothing, so the listener fires only
					// when the selection changes.
					if (!v.isSelected()) {
						selectTab((TextView) v);
						if (listener != null) {
							listener.onSegmentViewClick(v,
									(TabClass) v.getTag());
						}
					}
				}
			});
		}
	}

	public void setOnSegmentViewClickListener(
			OnSegmentViewClickListener listener) {
		this.listener = listener;
	}

	public List<TextView> getTabViews() {
		return tabViews;
	}

	public interface OnSegmentViewClickListener {
		void onSegmentViewClick(View v, TabClass tc);
	}

}
