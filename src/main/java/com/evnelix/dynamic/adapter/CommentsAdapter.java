/*
 * Binds a list of comment entries to reusable list rows and passes avatar and gift taps to a
 * ResultListener. The constructor copies the entries, parses the VIP level image map once, and
 * builds three image option sets: avatar, plain and gift. setComments replaces the rows in place
 * and refreshes the list. getView reuses rows through CommentViewHolder, so each field it touches
 * is set on every branch, otherwise a recycled row would keep the previous entry's state.
 */
package com.evnelix.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;

import java.util.LinkedList;
import java.util.Map;

public final class CommentsAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own copy of the entries, so changes to the caller's list appear only
	 * after setComments.
	 */
	private LinkedList<CommentsInfo> comments = null;
	
	public int selectedIndex = -1;
	private Context context;
	private DisplayImageOptions avatarOptions = null;
	private DisplayImageOptions plainOptions = null;

	private DisplayImageOptions giftOptions = null;
	/**
	 * Keyed by VIP level string; a level gets a badge only when its entry exists and has a
	 * non-blank image list.
	 */
	private Map<String, VipImage> vipImageMap = null;

	public CommentsAdapter(Context context, LinkedList<CommentsInfo> comments, ResultListener rs) {
		this.context = context;
        this.comments = new LinkedList<CommentsInfo>();
        if(comments != null){
            this.comments.addAll(comments);
        }
		ResponseParser parse3 = new ResponseParser();
		vipImageMap = parse3.parseVipImages();// 获得VIP等级对应的 标签号后面的图片
		this.listener = rs;
		// Avatars show the default header while loading and on failure, VIP badges use plain
		// options with no placeholder, and gifts show the gift placeholder.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header)
				.showImageOnFail(R.drawable.ms_common_def_header)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		plainOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		
		giftOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_chat_open_gift)
				.showImageOnFail(R.drawable.ms_chat_open_gift)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Clears and refills the same list instead of replacing it; a null argument leaves the adapter
	 * empty, and notifyDataSetChanged is called in every case.
	 */
	public void setComments(LinkedList<CommentsInfo> newData) {
		if (comments == null) {
			comments = new LinkedList<CommentsInfo>();
		} else {
			if (comments.size() > 0) {
				comments.clear();
			}
		}
		if(newData != null){
            comments.addAll(newData);
        }
        notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	private CommentsInfo getComment(int position) {
		return (CommentsInfo) comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is only the position, so it does not follow an entry after setComments reorders
		// the list.
		return position;
	}
	/**
	 * Receives code 1 with the CommentsInfo when an avatar is tapped, and code 2 when a gift image
	 * is tapped.
	 */
	ResultListener listener;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; the holder stored as the tag
		// saves the findViewById lookups on reuse.
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_dynamic_detail_guestlist_item, null);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.comments_head_vip);
			holder.avatar = (ImageView) convertView.findViewById(R.id.comments_head);
			holder.nameText = (TextView) convertView.findViewById(R.id.comments_name);
			holder.authBadge = (ImageView) convertView.findViewById(R.id.comments_auth);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.comments_leave);
			holder.giftNameText = (TextView) convertView.findViewById(R.id.comments_giftname);
			holder.giftImage = (ImageView) convertView.findViewById(R.id.comments_gift);
			holder.heatText = (TextView) convertView.findViewById(R.id.comments_heat);
			convertView.setTag(holder);
		} else {
			holder = ( CommentViewHolder) convertView.getTag();
		} 
		final CommentsInfo item = getComment(position);
		if(item != null){
			// Only the first row shows the VIP icon; the else branch hides it again on recycled
			// rows.
			if(position == 0){
				holder.vipIcon.setVisibility(View.VISIBLE);
			}else {
				holder.vipIcon.setVisibility(View.GONE);
			}
			if (!ConstellationUtils.isBlank(item.avatar)) {
				ImageLoader.getInstance().displayImage(item.avatar, holder.avatar, avatarOptions);
			}else{
				// The previous image is cleared so the default background shows.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
				holder.avatar.setImageDrawable(null);
				holder.avatar.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onResult(1, item);
					}
				}
			});
			holder.nameText.setText(item.nickname);
			if (item.avatar_verify.equals("1")) {
				holder.authBadge.setVisibility(View.VISIBLE);
				holder.authBadge.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				holder.authBadge.setVisibility(View.GONE);
			}
			// The entry is treated as non-VIP when the level is blank, is "0", has no map or map
			// entry, or has a blank image list. For example, level "2" with an entry holding an
			// image URL shows the badge and a red name.
			if (ConstellationUtils.isBlank(item.getVip_level())	|| item.getVip_level().equals("0") || vipImageMap == null || vipImageMap.get(item.getVip_level()) == null
					|| ConstellationUtils.isBlank(vipImageMap.get(item.getVip_level()).getImg_list())) {// 不是VIP
				holder.levelIcon.setImageBitmap(null);
				holder.levelIcon.setVisibility(View.GONE);
				holder.nameText.setTextColor(Color.BLACK);
			} else {
				holder.levelIcon.setVisibility(View.VISIBLE);
				holder.nameText.setTextColor(Color.RED);
				ImageLoader.getInstance().displayImage(vipImageMap.get(item.vip_level).getImg_list(), holder.levelIcon,plainOptions);
			}
			if (ConstellationUtils.isNotBlank(item.giftname)) {
				// Made visible again in case a reused row hid it.
				holder.giftNameText.setVisibility(View.VISIBLE);
				holder.giftNameText.setText("赠送:" + item.giftname);
			} else {
				holder.giftNameText.setVisibility(View.GONE);
			}
			// Fills the heat count item.hot into the formatted string resource.
			holder.heatText.setText(ResourceUtils.getFormattedString(R.string.dynampic_comments_heat, item.hot));
			// The gift click listener is attached only when a gift URL exists, so tapping an empty
			// gift slot reports nothing.
			if(ConstellationUtils.isNotBlank(item.gifturl)){
				ImageLoader.getInstance().displayImage(item.gifturl, holder.giftImage, giftOptions);
				holder.giftImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (listener != null) {
							listener.onResult(2, item);
						}
					}
				});
			}else{
				// Without a gift URL the name is hidden too, and the image and click listener of
				// an earlier row are cleared.
				holder.giftNameText.setVisibility(View.GONE);
				ImageLoader.getInstance().cancelDisplayTask(holder.giftImage);
				holder.giftImage.setImageDrawable(null);
				holder.giftImage.setOnClickListener(null);
			}
		}
		return convertView;
	}
	
	public final class CommentViewHolder {
		public ImageView vipIcon;
		public ImageView giftImage;
		public TextView giftNameText;
		public ImageView levelIcon;
		public ImageView authBadge;
		public TextView nameText;
		public ImageView avatar;
		public TextView heatText;
	}

}
