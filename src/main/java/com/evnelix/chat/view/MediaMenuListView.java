/*
 * Shows chat media options in a grid, each cell with an icon, a label and a badge visible when the
 * item is selected. setData binds the list once and later calls only refresh it. The view also
 * keeps itself in a static field while attached, so other code can reach the current grid.
 */
package com.evnelix.chat.view;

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
import com.evnelix.chat.entity.ResItem;

import java.util.List;

/**
 * Grid of chat media options. The last constructed instance is kept in the static field while it is
 * attached to a window, but only the single-argument constructor sets it.
 */
public class MediaMenuListView extends GridView
{
	public MediaAdapter adapter = null;
	private List<ResItem> items = null;
	private Context context = null;
	private int layoutId = -1;
	private int selectedIndex = -1;
	public static MediaMenuListView instance;
	/**
	 * Set when this view was the static instance at detach, so the next attach puts it back.
	 */
	private boolean restoreInstance = false;

	public MediaMenuListView(final Context context)
	{
		super(context);
		init(context);
		instance = this;
	}

	public MediaMenuListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(final Context context)
	{
		this.context = context;
		this.setCacheColorHint(0x00000000);

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Reattaching takes back the static field even if another instance now holds it.
		if (restoreInstance) {
			instance = this;
			restoreInstance = false;
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Only the registered instance clears the field, so detaching another grid leaves it
		// alone.
		if (instance == this) {
			instance = null;
			restoreInstance = true;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Only the first call stores media_ItemsList; later calls ignore it and redraw the original
	 * list.
	 */
	public final void setData(final List<ResItem> media_ItemsList)
	{
		if(adapter == null){
			this.items = media_ItemsList;

			adapter = new MediaAdapter(this.context);
			adapter.setItems(items);
			this.setAdapter(this.adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	public int getCount(){
		return (items != null && items.size() > 0) ? items.size() : 0;
	}

	public final ResItem getMediaItem(final int position)
	{
		boolean islegal = (items != null && position >=0 && position < items.size());
		return (islegal) ? items.get(position) : null;
	}

	public final class MediaAdapter extends BaseAdapter{
		private List<ResItem> items;
		private LayoutInflater inflater;
		/**
		 * These three view fields are overwritten on every getView call and hold the views of the
		 * last cell bound.
		 */
		private TextView labelView;
		private ImageView iconView;
		private ImageView newBadgeView;

		public MediaAdapter(final Context context){
			this.inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final void setItems(final List<ResItem> item){
			this.items = item;
		}

		/**
		 * Returns null only when no list is set or the slot is null; List.get throws for a
		 * position outside the list.
		 */
		private ResItem getItemAt(final int position){
			ResItem item = null;
			if(items == null) return null;
			item = items.get(position);
			if(item == null) return null;

			return item;
		}

		@Override
		public final Object getItem(final int i){
			return getItemAt(i);
		}
		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			ResItem TempItem = getItemAt(position);
			if (TempItem != null) {
				View view = convertView;
				if (layoutId <= 0) {
					layoutId = R.layout.control_mediafunctionlist_gridview_item;
				}
				if (view == null) {
					view = inflater.inflate(layoutId, parent, false);
				}
				iconView = (ImageView) view.findViewById(R.id.control_GridView_mediaItemImage);
				iconView.setImageResource(TempItem.resId);
				labelView = (TextView) view.findViewById(R.id.control_GridView_mediaItemText);
				labelView.setText(TempItem.resName);
				newBadgeView = (ImageView) view.findViewById(R.id.control_GridView_newImageico);
				// GONE also frees the badge's space in the cell, unlike INVISIBLE.
				newBadgeView.setVisibility(TempItem.selected ? View.VISIBLE : View.GONE);
				view.setTag(Integer.valueOf(position));
				return view;
			}
			// With no item the convertView is returned unchanged, possibly null.
			return convertView;
		}

	}

}
