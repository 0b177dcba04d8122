package com.evnelix.common.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh HeadGridView (used from XML); its columns come from the XML attributes.
 */
public class PullToRefreshHeadGridView extends PullToRefreshBase<HeadGridView> {

	public PullToRefreshHeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeadGridView createRefreshableView(Context context, AttributeSet attrs) {
		HeadGridView grid = new HeadGridView(context, attrs);
		grid.setId(View.NO_ID);
		return grid;
	}
}
