/*
 * Binds user entries to rows showing avatar, nickname, age, gender icon, motto, honor title,
 * friendliness value and a progress bar, plus an optional gift button. getView reuses rows through
 * a WatchViewHolder tag and resets the avatar and honor colors. It then binds the WatchEntity at
 * that position. The isMyWatch flag passed at construction decides for every row whether the gift
 * button shows. Avatar taps open the friend detail screen and gift taps start GiftShopActivity,
 * both using the row's user id.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.chat.activity.GiftShopActivity;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.view.SpringProgressView;
import com.evnelix.common.view.StrokeTextView;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.WatchEntity;

import java.util.ArrayList;
import java.util.List;

/*我的关注/关注我的列表数据适配器*/
public final class WatchAdapter
extends BaseAdapter{

	private Context context;//上下文
	private List<WatchEntity> watches = new ArrayList<WatchEntity>();//我的关注/关注我的用户列表数据
	/**
	 * Avatars show the default header while loading or on failure, are cached in memory and on
	 * disk, and are scaled to fill the view exactly.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ms_common_def_header)
	.showImageOnFail(R.drawable.ms_common_def_header)
	.cacheInMemory(true).cacheOnDisc(true)
	.displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Set once at construction; getView reads it only to show or hide each row's gift button.
	 */
	private boolean isMyWatch = false;//是否显示送礼物按钮

	/*构造方法*/
	public WatchAdapter(Context context, List<WatchEntity> watches,boolean isMyWatch) {
		this.context = context;
		this.watches = watches;
		this.isMyWatch = isMyWatch;
	}

	/*根据位置获取项目条目数量*/
	@Override
	public final int getCount() {
		return this.watches.size();
	}

	/*根据位置获取项目值*/
	@Override
	public final Object getItem(int arg0) {
		return getWatch(arg0);
	}

	/*根据位置获取项目*/
	private WatchEntity getWatch(int arg0) {
		return this.watches.get(arg0);
	}

	/*获取项目编号*/
	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	
	/*根据位置获取项目视图*/
	@Override
	public final View getView(int i, View oldView, ViewGroup viewGroup) {
		// 布局
		WatchViewHolder holder;
		if (oldView == null) {
			holder = new WatchViewHolder();
			oldView = LayoutInflater.from(this.context).inflate(
					R.layout.item_watch_list, null);
			holder.avatarView = (ImageView) oldView
					.findViewById(R.id.img_user_watch_head); // 头像
			holder.giftButton = (ImageView) oldView
					.findViewById(R.id.img_send_gift); // 礼物
			holder.nicknameView = (TextView) oldView
					.findViewById(R.id.tv_user_watch_name);// 名称
			holder.descView = (TextView) oldView
					.findViewById(R.id.tv_watch_desc);// 座右铭
			holder.honorView = (StrokeTextView) oldView
					.findViewById(R.id.tv_watch_leve);// 关注荣誉
			holder.friendlyView = (TextView) oldView
					.findViewById(R.id.experience_num);// 关注值
			holder.ageView = (TextView) oldView
					.findViewById(R.id.tv_user_age);// 年龄
			holder.genderBox = (RelativeLayout) oldView
					.findViewById(R.id.ll_user_sex);// 年龄性别box
			holder.progressView = (SpringProgressView) oldView
					.findViewById(R.id.experience_progressBar);// 关注值进度条
			holder.honorBox = (RelativeLayout) oldView
					.findViewById(R.id.tv_watch_leve_box);// 天使指数box
			oldView.setTag(holder);
		} else {
			holder = (WatchViewHolder) oldView.getTag();
		}

		// Clearing the bitmap and restoring the honor text color with a fully transparent stroke
		// keeps a recycled row from showing the previous user's avatar or styling while the new
		// image loads.
		holder.avatarView.setImageBitmap(null);
		holder.honorView.setTextColor(Color.parseColor("#E01941"));
		holder.honorView.setStrokeColor(Color.parseColor("#00000000"));

		final WatchEntity watch = this.getWatch(i);

		if (watch != null) {
			if (!ConstellationUtils.isBlank(watch.getAvatar())) {
				ImageLoader.getInstance().displayImage(watch.getAvatar(),
						holder.avatarView, displayOptions);
			} else {
				// Cancelling stops an earlier load aimed at this recycled view from later
				// replacing the default header.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView
						.setBackgroundResource(R.drawable.ms_common_def_header);
			}

			if (!ConstellationUtils.isBlank(watch.getNickname())) {
				holder.nicknameView.setText(watch.getNickname());
			} else {
				holder.nicknameView.setText("");
			}

			if (!ConstellationUtils.isBlank(watch.getAge())) {
				holder.ageView.setText(watch.getAge());
			} else {
				holder.ageView.setText("");
			}

			if (!ConstellationUtils.isBlank(watch.getGender())) {
				// Gender "1" picks the male icon and "2" the female icon; any other non-blank
				// value leaves the box background as it was.
				if (watch.getGender().equals("1")) {
					holder.genderBox.setBackgroundResource(R.drawable.ms_male_icon_small);
				}else if(watch.getGender().equals("2")){
					holder.genderBox.setBackgroundResource(R.drawable.ms_female_icon_small);
				}
			} else {
				holder.genderBox.setBackgroundDrawable(null);
			}
			if (!ConstellationUtils.isBlank(watch.getDescription())) {
				holder.descView.setText(watch.getDescription());
			} else {
				holder.descView.setText("");
			}

			// A blank honor hides the whole honor box; the is_angel check further down can hide it
			// again but does not show it.
			if (!ConstellationUtils.isBlank(watch.getWatch_honor())) {
				holder.honorBox.setVisibility(View.VISIBLE);
				holder.honorView.setText(watch.getWatch_honor());
			} else {
				holder.honorBox.setVisibility(View.GONE);
				holder.honorView.setText("");
			}
			if (!ConstellationUtils.isBlank(watch.getFriendly())) {
				holder.friendlyView.setText(watch.getFriendly());
			} else {
				holder.friendlyView.setText("");
			}
			// The percent string is parsed with safeParseInt and passed as the progress value.
			// With no percent, the bar gets the orange-red colors and zero progress, so a recycled
			// row drops its old progress.
			if (!ConstellationUtils.isBlank(watch.getPercent())) {
				// A null getIs_angel value is treated like any value other than "0", here and at
				// the visibility check below.
				if ("0".equals(watch.getIs_angel())) {
					// Is_angel "0" picks the pink three-stop gradient over a grey track; any other
					// value picks the orange-red one.
					holder.progressView.setColors(new int[] {
							Color.parseColor("#ff8b9f"),
							Color.parseColor("#f44868"),
							Color.parseColor("#f44868") }, Color
							.parseColor("#cccbcb"));
				} else {
					holder.progressView.setColors(new int[] {
							Color.parseColor("#ff6e3b"),
							Color.parseColor("#ff3b63"),
							Color.parseColor("#ff3b63") }, Color
							.parseColor("#cccbcb"));
				}

				holder.progressView
						.setProgress(ConstellationUtils.safeParseInt(watch.getPercent()));
			} else {
				holder.progressView.setColors(new int[] {
						Color.parseColor("#ff6e3b"),
						Color.parseColor("#ff3b63"),
						Color.parseColor("#ff3b63") }, Color
						.parseColor("#cccbcb"));
				holder.progressView.setProgress(0.0F);
			}
			if(isMyWatch){
				holder.giftButton.setVisibility(View.VISIBLE);
			}else{
				holder.giftButton.setVisibility(View.GONE);
			}
			// An is_angel of "0" hides the honor title and its box even when honor text was set
			// above.
			if("0".equals(watch.getIs_angel())){
				holder.honorView.setVisibility(View.GONE);
				holder.honorBox.setVisibility(View.GONE);
			}else{
				holder.honorView.setVisibility(View.VISIBLE);
			}
			// 头像点击
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both listeners are replaced on each bind, so the captured watch is the row's
					// current user; they are set only when the entity is non-null.
					ActivityLauncher.openFriendDetail(context, watch.getUserid());
				}
			});
			holder.giftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context,GiftShopActivity.class);
					// The target user's id is passed under the extra key userId.
					intent.putExtra("userId", watch.getUserid());
					context.startActivity(intent);
				}
			});


		}
		return oldView;
	}

	/*列表项视图容器*/
	public final class WatchViewHolder {

		public ImageView avatarView;// 头像
		public ImageView giftButton;//礼物
		public TextView nicknameView; // 昵称
		public TextView descView; // 简介
		public StrokeTextView honorView;// 天使称号
		public TextView friendlyView; // 好感值
		public TextView ageView; // 年龄
		public RelativeLayout genderBox; // 性别年龄box
		public SpringProgressView progressView; // 好感度进度条
		public RelativeLayout honorBox; // 天使指数box

	}

}
