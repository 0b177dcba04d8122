package com.evnelix.common.view.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views: each header takes a whole row (its cell is laid out over the full
 * width, the other cells of that row stay empty).
 */
public class HeadGridView extends GridView {
	private final ArrayList<View> headers = new ArrayList<View>();
	private ListAdapter originalAdapter;

	public HeadGridView(Context context) {
		super(context);
	}

	public HeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headers.add(view);
		setAdapter(originalAdapter);
	}

	/**
	 * Removes the header (null removes nothing).
	 */
	public void removeHeaderView(View view) {
		if (view != null && headers.remove(view)) {
			setAdapter(originalAdapter);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		originalAdapter = adapter;
		if (adapter == null && headers.isEmpty()) {
			super.setAdapter(null);
		} else {
			super.setAdapter(new HeaderAdapter(adapter));
		}
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	// A cell that measures itself at the grid's full width.
	private final class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeadGridView.this.getMeasuredWidth() - HeadGridView.this.getPaddingLeft()
					- HeadGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private final class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			if (adapter != null) {
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		public int getCount() {
			return headerCells() + (adapter == null ? 0 : adapter.getCount());
		}

		public Object getItem(int position) {
			int header = headerCells();
			return position < header ? null : adapter.getItem(position - header);
		}

		public long getItemId(int position) {
			int header = headerCells();
			return position < header ? -1 : adapter.getItemId(position - header);
		}

		@Override
		public boolean isEnabled(int position) {
			int header = headerCells();
			return position >= header && adapter.isEnabled(position - header);
		}

		@Override
		public int getViewTypeCount() {
			return (adapter == null ? 1 : adapter.getViewTypeCount()) + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int header = headerCells();
			if (position < header) {
				return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : getViewTypeCount() - 1;
			}
			return adapter.getItemViewType(position - header);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int header = headerCells();
			if (position >= header) {
				return adapter.getView(position - header, convertView, parent);
			}
			if (position % columns() == 0) {
				View view = headers.get(position / columns());
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				FullWidthLayout cell = new FullWidthLayout(getContext());
				cell.addView(view);
				return cell;
			}
			// The rest of a header row: empty cells as tall as the header.
			View spacer = convertView != null ? convertView : new View(getContext());
			View headerView = headers.get(position / columns());
			spacer.setMinimumHeight(headerView.getMeasuredHeight());
			return spacer;
		}
	}
}
