/*
 * Grid adapter for a user's photos. getView inflates grid_view_item_picture, keeps its ImageView
 * in a PhotoViewHolder set as the tag, and loads the photo's thumbnail with the rounded display
 * options from AppConstants. Both the constructor and setPhotos store the list reference directly,
 * and a null list counts as empty.
 */
package com.evnelix.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnelix.R;
import com.evnelix.model.common.AppConstants;
import com.evnelix.nearby.entity.UserPhoto;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends BaseAdapter{
	private Context context;
	
	/** 照片 */
	List<UserPhoto> photos = new ArrayList<UserPhoto>();
	
	/**
	 * 更新新照片数据
	 * 
	 * @param newpohotoUris
	 */
	public void setPhotos(List<UserPhoto> newpohotoUris) {
		this.photos = newpohotoUris;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero cells instead of throwing.
		return photos != null ? photos.size() : 0;
	}
	
	private UserPhoto getPhoto(int position) {
		// Only the empty case is guarded; a position past the end of a non-empty list still throws
		// from List.get.
		return getCount() > 0 ? photos.get(position) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public PhotoAdapter(Context context, List<UserPhoto> pohotoUris) {
		this.context = context;
		this.photos = pohotoUris;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserPhoto photo = getPhoto(position);
		// When no photo is found, nothing is inflated or filled, and convertView is returned
		// exactly as it was passed in.
		if(photo != null) {
			PhotoViewHolder ViewHolder = null;
			if (convertView == null) {
				ViewHolder = new PhotoViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_item_picture, null, false);
				ViewHolder.image = (ImageView) convertView.findViewById(R.id.picture_image);
				convertView.setTag(ViewHolder);
			} else {
				ViewHolder = (PhotoViewHolder) convertView.getTag();
			}
			// 设置数据
			ViewHolder.image.setImageBitmap(null);
			// The bitmap is cleared just before the load so a reused cell does not show the
			// previous photo while this thumbnail is loading.
			ImageLoader.getInstance().displayImage(photo.getThumb(), ViewHolder.image, AppConstants.roundedOptions);
		}

		return convertView;
	}
	
	/**
	 * 视图持有者
	 */
	public final class PhotoViewHolder {
		/** 照片 */
		public ImageView image;
	}
}
