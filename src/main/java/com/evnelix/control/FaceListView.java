/*
 * Shows face images in a GridView through the inner FaceAdapter, which binds each FaceItem's resId
 * to a recycled or newly inflated cell. The adapter reads the item layout and face type from its
 * owner view, falling back to a default layout when none is set, and uses a GifView only when GIF
 * support is positive and the type is DefaultGifFace, otherwise a plain ImageView.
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

import com.evnelix.R;
import com.evnelix.control.util.GifSupportUtil;
import com.evnelix.control.gif.FaceItem;
import com.evnelix.control.gif.GifView;
import com.evnelix.control.viewflow.MyViewFlowsType;

import java.util.List;

public class FaceListView extends GridView {

	private FaceAdapter adapter = null;
	private List<FaceItem> faces = null;
	private Context context = null;
	/**
	 * -1 means unset; the adapter stores the default layout here on its first bind.
	 */
	private int itemLayoutRes = -1;
	private MyViewFlowsType faceType;
	private int lastLayout = -1;

	public FaceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context pcontext) {
		this.context = pcontext;
		// A cache colour hint of 0 keeps scrolling rows drawn over the background rather than a
		// solid fill.
		this.setCacheColorHint(0);
	}

	final class FaceAdapter extends BaseAdapter {
		private List<FaceItem> faceItems;
		private LayoutInflater inflater;
		FaceListView owner;

		/**
		 * A null list gives null; a position past the end throws from List.get.
		 */
		private FaceItem getFaceItem(int position) {
			if (faceItems == null)
				return null;
			FaceItem item = (FaceItem) faceItems.get(position);
			if (item == null)
				return null;
			return item;
		}

		@Override
		public int getCount() {
			return (faceItems != null) ? faceItems.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return getFaceItem(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FaceItem TempItem = getFaceItem(position);

			// A null item returns the passed convertView untouched, which may itself be null.
			if (TempItem != null) {

				// A recycled cell is reused as is; only a null one is inflated, with attachToRoot
				// false so the grid attaches it.
				View grid_view = convertView;	// 当前的Grid_view
				if (owner.itemLayoutRes <= 0)
					owner.itemLayoutRes = R.layout.control_facelist_gridview_item;

				// /////////////////使用GIF动画//////////
				if (grid_view == null)
					grid_view =  inflater.inflate(owner.itemLayoutRes,	parent, false);
				// The position tag lets handlers map a cell back to its index.
				grid_view.setTag(Integer.valueOf(position));
				if (GifSupportUtil.getGifSupport() >0 && owner.faceType == MyViewFlowsType.DefaultGifFace) {
					GifView iv = (GifView) grid_view.findViewById(R.id.control_GridView_ItemImage_gif);
					iv.setGifImageType(GifView.GifImageType.COVER_STOP_DECODER);
					iv.setGifImage(TempItem.resId);
					iv.setVisibility(View.VISIBLE);
				}
				else{
					ImageView iv = (ImageView) grid_view.findViewById(R.id.control_GridView_ItemImage);
					iv.setImageResource(TempItem.resId);
					iv.setVisibility(View.VISIBLE);
				}
				convertView = grid_view;

			}
			return convertView;
		}
	}

	@Override
	public int getCount() {
		// Gives the size of faces, or 0 when it is null or empty.
		return (faces != null && faces.size() > 0) ? faces.size() : 0;
	}

	public FaceListView(Context context) {
		super(context);
		this.init(context);
	}

}
