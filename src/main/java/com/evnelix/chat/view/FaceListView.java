/*
 * Shows face images in a grid through an inner adapter. setData binds the list and the face type
 * once; later calls only refresh the adapter and ignore their arguments, so new content must go
 * into the same list object. For each cell the adapter inflates or reuses the item layout and
 * fills either its GIF view or its plain ImageView, depending on device GIF support and the face
 * type.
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

import com.evnelix.R;
import com.evnelix.chat.view.gif.GifItem;
import com.evnelix.chat.view.gif.GifView;
import com.evnelix.chat.view.viewflow.MyViewFlowsType;
import com.evnelix.control.device.GifSupportUtil;

import java.util.List;

/**
 * 类名：FaceListView.java
 */
public class FaceListView extends GridView
{
	/**
	 * 适配器对象，用于装载要显示表情
	 */
	private FaceAdapter adapter = null;
	/**
	 * 数据
	 */
	private List<GifItem> faceList = null;
	/**
	 * 上下文对象
	 */
	private Context context = null;
	/**
	 * Set lazily to the grid item layout on the first getView call.
	 */
	private int layoutId = -1;
	private int selectedIndex = -1;
	/**
	 * 类型
	 */
	private MyViewFlowsType flowsType;

	public FaceListView(final Context context)
	{
		super(context);
		init(context);
	}

	public FaceListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(final Context context)
	{
		this.context = context;
		this.setCacheColorHint(0x00000000);
	}

	/**
	 * Only the first call stores face_ItemsList and FlowsType; after that both arguments are
	 * ignored and notifyDataSetChanged redraws the original list.
	 */
	public final void setData(final List<GifItem> face_ItemsList, final MyViewFlowsType FlowsType)
	{
		if(adapter == null){
			this.faceList = face_ItemsList;

			adapter = new FaceAdapter(this.context);

			adapter.setItems(faceList);
			flowsType = FlowsType;
			setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}



	@Override
	public int getCount(){
		return (this.faceList != null && this.faceList.size() > 0) ? this.faceList.size() : 0;
	}

	public final GifItem getFaceItem(final int position)
	{
		boolean islegal = (this.faceList != null && position >=0 && position < this.faceList.size());
		return (islegal) ? this.faceList.get(position) : null;
	}

	final class FaceAdapter extends BaseAdapter{
		private List<GifItem> items;
		private LayoutInflater inflater;

		public FaceAdapter(final Context context){
			this.inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final void setItems(final List<GifItem> item){
			this.items = item;
		}

		/**
		 * Returns null only when no list is set or the slot holds null; List.get throws for a
		 * position outside the list.
		 */
		private GifItem getItemAt(final int position){
			GifItem item = null;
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
			GifItem TempItem = getItemAt(position);
			// When there is no item the convertView is returned unchanged, which may be null.
			if (TempItem != null) {
				View view = convertView;
				if (layoutId <= 0) {
					layoutId = R.layout.control_facelist_gridview_item;
				}
				if (view == null) {
					view = inflater.inflate(layoutId, parent, false);
				}
				// The tag holds the cell position as an Integer.
				view.setTag(Integer.valueOf(position));
				ImageView iv;
				// The animated GifView is used only when GifSupportUtil reports a level above 0
				// and the type is DefaultGifFace or DefaultGifFace2; otherwise the static
				// ImageView shows the same resource.
				if(GifSupportUtil.getGifLevel() > 0 && ( flowsType == MyViewFlowsType.DefaultGifFace || flowsType == MyViewFlowsType.DefaultGifFace2 )){
					GifView gifView = (GifView) view.findViewById(R.id.control_GridView_ItemImage_gif);
					gifView.setGifImageType(GifView.GifImageType.COVER_STOP_DECODER);
					gifView.setGifImage(TempItem.imageResId);
					gifView.setVisibility(View.VISIBLE);
				}else{
					iv = (ImageView) view.findViewById(R.id.control_GridView_ItemImage);
					iv.setImageResource(TempItem.imageResId);
					iv.setVisibility(View.VISIBLE);
				}
				return view;
			}
			return convertView;
		}
	}
}
