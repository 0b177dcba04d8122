/*
 * Feeds a list of Topic records to a list view, one row per topic showing its name, its detail and
 * an image loaded from a URL. setTopics swaps in a new list and asks the view to redraw. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag.
 */
package com.evnelix.chatmatch.adapter;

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
import com.evnelix.chatmatch.entity.Topic;

import java.util.ArrayList;
import java.util.List;

public final class TopicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before any setTopics call; it must not be null, because
	 * getCount and getView call into it directly.
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	private DisplayImageOptions options;
	
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView detail;
	}
	
	public TopicAdapter(Context context) {
		this.context = context;
		// Built once per adapter and reused for every row, so all topic images share the same
		// placeholder and caching setup.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_huatitu) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.moren_huatitu) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}
	
	public List<Topic> getTopics() {
		return topics;
	}
	
	/**
	 * Keeps the passed list itself rather than a copy, so later edits to that list appear only
	 * after another notifyDataSetChanged call.
	 */
	public void setTopics(List<Topic> topics) {
		this.topics = topics;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an id is not tied to a topic once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the inflater does not apply the root layout params of
			// the row layout.
			convertView = LayoutInflater.from(context).inflate(R.layout.topics_item, null, false);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.topic_img);
			viewHolder.name = (TextView)convertView.findViewById(R.id.topic_name);
			viewHolder.detail = (TextView)convertView.findViewById(R.id.topic_detail);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Topic topic = topics.get(position);
		viewHolder.name.setText(topic.topic_name);
		viewHolder.detail.setText(topic.topic_detail);
		// Runs on every bind, so a recycled row shows the image of its new topic instead of
		// keeping the old one.
		ImageLoader.getInstance().displayImage(topic.topic_img_url, viewHolder.image, options);
		return convertView;
	}

}
