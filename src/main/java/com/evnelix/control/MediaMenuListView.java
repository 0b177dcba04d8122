/*
 * Shows media menu entries in a GridView, each cell with an icon, a label and a badge shown only
 * for new items, bound by the inner MediaMenuAdapter. A static instance points at one live view:
 * the context-only constructor sets it, detaching the current instance clears it and marks the
 * view for restore, and reattaching puts it back.
 */
package com.evnelix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.gif.MenuItem;

import java.util.List;

public class MediaMenuListView extends GridView {

	public MediaMenuAdapter adapter = null;
	private List<MenuItem> menuItems = null;
	private Context context = null;
	private int itemLayoutRes = -1;
	private int lastLayout = -1;

	public MediaMenuListView(Context context) {
		super(context);
		this.init(context);
		// Only this constructor registers the view; the XML constructor leaves instance alone.
		instance = this;
	}

	public MediaMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public static MediaMenuListView instance = null;
	/**
	 * True only after this view was detached while it was the registered instance.
	 */
	private boolean restoreInstance = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (restoreInstance) {
			instance = this;
			restoreInstance = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the registered view clears the static reference, so detaching another view leaves
		// it intact.
		if (instance == this) {
			instance = null;
			restoreInstance = true;
		}
		super.onDetachedFromWindow();
	}

	private void init(Context pcontext) {
		this.context = pcontext;
		this.setCacheColorHint(0);
	}

	@Override
	public int getCount() {
		// Gives the size of menuItems, or 0 when it is null or empty.
		return (menuItems != null && menuItems.size() > 0) ? menuItems.size() : 0;
	}

	public final class MediaMenuAdapter extends BaseAdapter {
		private List<MenuItem> menuItems;
		private LayoutInflater inflater;
		MediaMenuListView owner;

		private MenuItem getMenuItem(int position) {
			if (menuItems == null)
				return null;
			MenuItem item = menuItems.get(position);
			if (item == null)
				return null;
			return item;
		}

		@Override
		public int getCount() {
			return (menuItems != null) ? menuItems.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return getMenuItem(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Overwritten on every bind, so iconView, labelView and newIcon hold the views of the last
		 * cell bound.
		 */
		private ImageView iconView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem TempItem = getMenuItem(position);

			if (TempItem != null) {

				View grid_view = convertView;	// 当前的Grid_view
				// Falls back to the default cell layout when the owner has none set.
				if (owner.itemLayoutRes <= 0)
					owner.itemLayoutRes = R.layout.control_mediafunctionlist_gridview_item;
				if (grid_view == null)
					grid_view = inflater.inflate(owner.itemLayoutRes, parent, false);

				iconView = (ImageView) grid_view.findViewById(R.id.control_GridView_mediaItemImage);
				iconView.setImageResource(TempItem.iconRes);

				labelView = (TextView) grid_view.findViewById(R.id.control_GridView_mediaItemText);
				labelView.setText(TempItem.label);

				newIcon = (ImageView) grid_view.findViewById(R.id.control_GridView_newImageico);
				// GONE rather than INVISIBLE, so an absent badge takes no layout space.
				newIcon.setVisibility(TempItem.isNew?ImageView.VISIBLE:ImageView.GONE);

				grid_view.setTag(Integer.valueOf(position));
				convertView = grid_view;
			}
			// A null item returns convertView unchanged, possibly null.
			return convertView;
		}

		private TextView labelView;
		private ImageView newIcon;

	}

}
