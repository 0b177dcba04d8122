package com.evnelix.control.util.multiphotopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evnelix.R;
import com.evnelix.control.task.ValueCallback;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Grid of local images with a check button per cell. Events go to the callback: 1 + path when the
 * image is tapped in pickMode 0 (open the viewer), 2 + path on select, 3 + path on deselect, and
 * 4 + the attempted count when a select would pass the limit (9 in pickMode 0; in pickMode 1 the
 * album already holds tempCount of at most maxPics, and the count sent is the album total).
 */
public final class MultiPhotoPickerAdapter extends BaseAdapter {
	private static final int MAX_DYNAMIC_PICS = 9;

	private final LayoutInflater inflater;
	private final LinkedList<String> paths;
	private final ValueCallback callback;
	private final int pickMode;
	private final int tempCount;
	private final int maxPics;
	private final HashSet<String> selected = new HashSet<String>();

	public MultiPhotoPickerAdapter(Context context, LinkedList<String> paths, ValueCallback callback,
			int pickMode, int tempCount, int maxPics) {
		this.inflater = LayoutInflater.from(context);
		this.paths = paths;
		this.callback = callback;
		this.pickMode = pickMode;
		this.tempCount = tempCount;
		this.maxPics = maxPics;
	}

	/**
	 * 切换一张图片的选中状态 (the viewer toggled it)
	 */
	public void updateSelection(String path) {
		if (!selected.remove(path)) {
			selected.add(path);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.control_multiphotopicker_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
			holder.select = (ImageButton) convertView.findViewById(R.id.id_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = paths.get(position);
		MultipicImageLoader.getInstance(MultipicImageLoader.Type.LIFO).loadImage(path, holder.image);
		holder.select.setImageResource(selected.contains(path) ? R.drawable.ms_dynamic_photo_choice
				: R.drawable.ms_dynamic_photo_choice_n);
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(path);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickMode == 0) {
					callback.onResult(1, path);
				} else {
					toggle(path);
				}
			}
		});
		return convertView;
	}

	private void toggle(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
			callback.onResult(3, path);
		} else if (pickMode == 0 && selected.size() + 1 > MAX_DYNAMIC_PICS) {
			callback.onResult(4, Integer.valueOf(selected.size() + 1));
			return;
		} else if (pickMode == 1 && tempCount + selected.size() + 1 > maxPics) {
			callback.onResult(4, Integer.valueOf(tempCount + selected.size() + 1));
			return;
		} else {
			selected.add(path);
			callback.onResult(2, path);
		}
		notifyDataSetChanged();
	}

	private static final class ViewHolder {
		ImageView image;
		ImageButton select;
	}
}
