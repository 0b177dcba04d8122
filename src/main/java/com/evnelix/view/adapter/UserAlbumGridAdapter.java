/*
 * Binds the signed-in user's album photos into grid cells, reusing cell views through a tagged
 * ViewHolder. Items come from getItemAt in DragAdapter, and the inherited dragEnabled flag picks
 * the rendering. In normal mode a status badge shows the review state, and a failed photo shows
 * its reason and a tappable fail icon. In drag mode the overlays are hidden and imageView marks
 * any photo whose status is not "1". Taps on the fail icon go out through itemActionListener as
 * onResult(1, position).
 */
package com.evnelix.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.evnelix.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

/**
 * 当前登录用户相册
 */
public final class UserAlbumGridAdapter extends DragAdapter{
	/**
	 * Holds the list passed in, or a new empty list when that argument is null.
	 */
	private ArrayList<DragUserAlbumInfo> items2;
	private LayoutInflater inflater;


	/**
	 * Optional; when it is null, fail-icon taps do nothing.
	 */
	public ValueCallback itemActionListener;

	private boolean dragEnabled2 = false;


	public UserAlbumGridAdapter(Context context,ArrayList<DragUserAlbumInfo> m_Data,boolean isdrag) {
		super(context,m_Data,isdrag);
		this.inflater = LayoutInflater.from(context);
		if(m_Data!=null){
			this.items2 = m_Data;
		}else{
			this.items2 = new ArrayList<DragUserAlbumInfo>();
		}
	}
	


	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DragUserAlbumInfo info=getItemAt(position);
		if (info == null)
			return null;
		final ViewHolder holder;
		// A fresh cell is inflated only when there is no view to recycle; otherwise its cached
		// holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_user_photo_gridview_item, null,false);			
			holder.headerImage = (ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_image);
			holder.imageView = (ImageView) convertView.findViewById(R.id.user_photot_gridviet_item);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_statue);
			holder.failImage = (ImageView) convertView.findViewById(R.id.user_photot_gridviet_item_statue_fail);
			holder.reasonText = (TextView) convertView.findViewById(R.id.user_photot_gridviet_item_reason);
			holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.user_photo_gridview_item_image_relative);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind, so it reports the position the row shows now.
		holder.failImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemActionListener!=null){
					itemActionListener.onResult(1, position);
				}
			}
		});
		// dragEnabled is inherited from DragAdapter.
		if (!dragEnabled) {
			if (info.m_icoNetWorkUrl != null) {
				ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl,
						holder.headerImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
								.displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.EXACTLY).build());
			} else {
				// Cancelling stops an earlier image request for this recycled cell from landing
				// after the default header is set.
				ImageLoader.getInstance().cancelDisplayTask(holder.headerImage);
				holder.headerImage.setImageDrawable(null);
				holder.headerImage.setBackgroundResource(R.drawable.ms_common_def_header);
			}
			// Recycled cells keep the last item's visibility, so all three overlays are reset
			// before the status checks.
			holder.statusImage.setVisibility(View.VISIBLE);
			holder.failImage.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.GONE);
			
			// info.status must be non-null, since equals is called on it. "1" hides the badge, "3"
			// shows the auditing badge, "4" swaps the badge for the reason text and fail icon, and
			// "5" shows the lock badge; any other value leaves the badge visible with its previous
			// background.
			if (info.status.equals ("1")){ //正常
				holder.statusImage.setVisibility(View.GONE);
			} else {
				if (info.status.equals ("3")){//审核中
					holder.statusImage.setBackgroundResource(R.drawable.ms_album_auditing);
				} else if (info.status.equals ("4")){//审核失败
					holder.statusImage.setVisibility(View.GONE);
					holder.reasonText.setVisibility(View.VISIBLE);
					holder.failImage.setVisibility(View.VISIBLE);
					holder.reasonText.setText(info.m_reason);
				} else if (info.status.equals ("5")){//锁定中
					holder.statusImage.setBackgroundResource(R.drawable.ms_album_lock);
				}
			}
		} else {
			// Drag mode shows no review overlays, only the image and the imageView marker.
			holder.statusImage.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			holder.reasonText.setVisibility(View.GONE);
			if (info.m_icoNetWorkUrl != null) {
				ImageLoader.getInstance().displayImage(info.m_icoNetWorkUrl,
						holder.headerImage, new DisplayImageOptions.Builder().cacheInMemory(true)	.cacheOnDisk(true)
								.displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.EXACTLY)
								.postProcessor(new BitmapProcessor() {
									@Override
									public Bitmap process(Bitmap bitmap) {
										if (bitmap != null) {
											if (info.status.equals ("3")){//审核中
											} else if (info.status.equals ("4")){//审核失败
											} else if (info.status.equals ("5")){//锁定中
											}
										}
										return bitmap;
									}
								}).build());
				// For example, status "3" makes imageView visible in drag mode, while "1" hides
				// it.
				if (info.status.equals ("1")){ //普通图片
					holder.imageView.setVisibility(View.GONE);
				} else {
					holder.imageView.setVisibility(View.VISIBLE);
				}
			}else{
				ImageLoader.getInstance().cancelDisplayTask(holder.headerImage);
				holder.headerImage.setImageDrawable(null);
				holder.headerImage.setBackgroundResource(R.drawable.ms_common_def_header);
			}
			// Hidden again after the image branch, matching the first step of this mode.
			holder.statusImage.setVisibility(View.GONE);
			
		}
		return convertView;
	}
	
	/**
	 * Stored as the cell's tag, so findViewById runs only once per inflated cell.
	 */
	private final class ViewHolder {
		private ImageView headerImage;
		private ImageView imageView;
		private ImageView statusImage;
		private ImageView failImage;
		private RelativeLayout imageContainer;
		private TextView reasonText;

	}

	public boolean isDragMode=false;
}
