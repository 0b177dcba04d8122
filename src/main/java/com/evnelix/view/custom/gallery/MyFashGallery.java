/*
 * Lays out adapter items as a single horizontal row of fixed-size grid cells inside a horizontal
 * scroll view, and forwards item clicks to listeners that can be replaced at any time.
 * updateWidths sizes the content to fit every item and caps the visible scroll area at the screen
 * width. It is driven by AdapterDataObserver whenever the data changes.
 */
package com.evnelix.view.custom.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evnelix.R;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.util.Size;
import com.evnelix.view.ScreenUtil;

public class MyFashGallery extends LinearLayout {
	public Context context;
	private GridView gridView;
	private LinearLayout contentLayout;
	private HorizontalScrollView scrollView;
	private AdapterDataObserver observer = null;
	public ValueCallback letterListener = null;
	/**
	 * Every cell is 94 × 120 dp, converted to pixels once when the gallery is constructed.
	 */
	Size itemSize = new Size(ScreenUtil.dpToPx(94), ScreenUtil.dpToPx(120));
	int spacing = 0;
	ListAdapter adapter;
	AdapterView.OnItemClickListener itemClickListener = null;
	AdapterView.OnItemLongClickListener itemLongClickListener = null;
	
	public MyFashGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		observer = new AdapterDataObserver();
		LayoutInflater inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.control_myfashgrallery, this, true);
        
        gridView = (GridView) findViewById(R.id.myfashgrllery_list);
        gridView.setColumnWidth(itemSize.width);
        // An effectively unlimited column count keeps every item in one row, and its total width
        // then comes from updateWidths.
        gridView.setNumColumns(Integer.MAX_VALUE);
        
        contentLayout = (LinearLayout) findViewById(R.id.myfashgrllery_list_layout);
        scrollView = (HorizontalScrollView) findViewById(R.id.myfashgrllery_list_scroll);
        
        // The grid's listeners read the gallery's fields on each event, so itemClickListener and
        // itemLongClickListener can be set or changed after construction. A null listener makes a
        // long press return false.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (MyFashGallery.this.itemClickListener != null)
					MyFashGallery.this.itemClickListener.onItemClick(parent, view, position, id);
			}
		});
        
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (MyFashGallery.this.itemLongClickListener != null)
					return MyFashGallery.this.itemLongClickListener.onItemLongClick(parent, view, position, id);
				return false;
			}
		});
        
	}
	
	/**
	 * Set the width of the scrollview and it's contents based on the number of items.
	 */
	final void updateWidths() {
		int count = 0;
		if (adapter != null) {
			count = adapter.getCount();
		}
		if (count > 0) {
			// The scroll view gets the capped width and the inner layout gets the full width,
			// which lets the row scroll when it is wider than the screen. With no adapter or an
			// empty one, both are set to 0.
			scrollView.getLayoutParams().width = computeWidth(count, false);
			contentLayout.getLayoutParams().width = computeWidth(count, true);
		} else {
			scrollView.getLayoutParams().width = 0;
			contentLayout.getLayoutParams().width = 0;
		}
	}

	private int computeWidth(int items, boolean isContent) {
		int width = 0;
		if (items > 0) {
			// One spacing gap before each item plus one after the last. For example, 5 items, 188
			// px cells and 4 px spacing give 940 + 24 = 964.
			int spaceWidth = spacing * items + spacing;
			width = itemSize.width * items + spaceWidth;
			// The content width is always the full total, and the scroll view is capped at the
			// screen width, so 964 becomes 720 on a 720 px screen.
			width = (isContent) ? width : (width > ScreenUtil.screenWidth)?ScreenUtil.screenWidth:width;
		}
		return width;
	}
	
	/**
	 * Listen for updates to the data and recompute the widths on any update.
	 */
	final class AdapterDataObserver extends DataSetObserver {

		/* (non-Javadoc)
		 * @see android.database.DataSetObserver#onChanged()
		 */
		@Override
		public final void onChanged() {
			updateWidths();
			super.onChanged();
		}
	}
}
