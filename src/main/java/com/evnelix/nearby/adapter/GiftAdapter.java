/*
 * Supplies list rows for a list of MyGift items, each row showing the gift's image, an
 * "x"-prefixed count and its name. The constructor stores the context and the list, and builds one
 * DisplayImageOptions that every image load shares. getView inflates adapter_my_gift_item only
 * when no row is passed in, keeps its three views in a GiftViewHolder set as the row's tag, and
 * then fills them from the gift at that position. setGifts swaps the list reference without
 * notifying the adapter, so the caller decides when the list redraws.
 */
package com.evnelix.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.entity.MyGift;

import java.util.ArrayList;
import java.util.List;

public final class GiftAdapter extends BaseAdapter {
	private Context context;
	private DisplayImageOptions displayOptions = null;

	/** 礼物 */
	private List<MyGift> gifts = new ArrayList<MyGift>();

	/**
	 * 更新礼物数据
	 * 
	 * @param newData
	 */
	public void setGifts(List<MyGift> newData) {
		// Keeps the caller's list reference rather than a copy, so later changes to newData show
		// through. The list must be non-null because getCount calls size on it.
		this.gifts = newData;
	}

	@Override
	public int getCount() {
		AppLogs.logWarnWithTag("wwz", gifts.size() + "");
		return gifts.size();
	}

	/**
	 * There is no bounds check, so a position outside 0..size-1 throws from List.get.
	 */
	private MyGift getGift(int position) {
		return gifts.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getGift(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public GiftAdapter(Context context, List<MyGift> data) {
		this.context = context;
		// The same rule applies here: data must be non-null, since getCount and getGift use it
		// directly.
		this.gifts = data;
		// 初始化图片选项
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftViewHolder ViewHolder = null;
		// A new row is inflated against the parent with attachToRoot false, so the list attaches
		// it itself. Reused rows take their holder from the tag instead of repeating findViewById.
		if (convertView == null) {
			ViewHolder = new GiftViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_my_gift_item, parent, false);
			ViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.iv_small_gift);
			ViewHolder.count = (TextView) convertView
					.findViewById(R.id.tv_count);
			ViewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_gift_name);
			convertView.setTag(ViewHolder);
		} else {
			ViewHolder = (GiftViewHolder) convertView.getTag();
		}
		// 设置数据
		MyGift g = getGift(position);
		// When the entry is null nothing is written, so a reused row keeps whatever the previous
		// item put into it.
		if (g != null) {

			if (!ConstellationUtils.isBlank(g.getImage())) {
				ImageLoader.getInstance().displayImage(g.getImage(),
						ViewHolder.icon, displayOptions);
			} else {
				// The previous gift's image is cleared so the placeholder shows.
				ImageLoader.getInstance().cancelDisplayTask(ViewHolder.icon);
				// The pending load is cancelled before the clear, so an earlier request for this
				// reused ImageView cannot set its bitmap afterwards.
				ViewHolder.icon.setImageDrawable(null);
				ViewHolder.icon
						.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			// The count is shown as "x" plus the raw value, so a num of "3" gives "x3". A blank
			// value sets empty text, so a reused row drops its old count; the name is handled the
			// same way below.
			if (!ConstellationUtils.isBlank(g.getNum())) {
				ViewHolder.count.setText("x" + g.getNum());
			} else {
				ViewHolder.count.setText("");
			}
			if (!ConstellationUtils.isBlank(g.getName())) {
				ViewHolder.name.setText(g.getName());
			} else {
				ViewHolder.name.setText("");
			}

		}
		AppLogs.logWarnWithTag("wwz", convertView.toString());
		return convertView;
	}

	/**
	 * 视图持有者
	 */
	public final class GiftViewHolder {
		/** 小礼物 */
		public ImageView icon;
		/** 数量 */
		public TextView count;
		/** 名字 */
		public TextView name;
	}
}
