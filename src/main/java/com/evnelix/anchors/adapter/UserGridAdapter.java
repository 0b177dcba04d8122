/*
 * Binds a list of user profiles to grid cells and opens a user's detail screen when their avatar
 * is tapped. setUsers replaces the list and appendUsers grows it, and both refresh the grid.
 * getView reuses recycled cells through a ViewHolder kept in the view tag and resets every field
 * it touches, so nothing from the previous user remains. Avatars and VIP icons load asynchronously
 * through ImageLoader. The nickname turns red for users with gender "1" and a positive VIP level.
 */
package com.evnelix.anchors.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.view.UserInfoDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class UserGridAdapter extends BaseAdapter {

	/**
	 * Starts empty, so the grid shows no cells before the first setUsers.
	 */
	private List<UserBaseInfo> users = new ArrayList<UserBaseInfo>();

	/**
	 * Shared by the avatar and VIP icon loads: a default avatar shows while loading or on error,
	 * images are cached in memory and on disk, and they are scaled to the target view size.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.lb_morentouxiang) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.lb_morentouxiang) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)
			// 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private Context context;

	public UserGridAdapter(Context context) {
		this.context = context;
	}

	public void setUsers(List<UserBaseInfo> infos) {
		// Keeps the caller's list itself, so later appendUsers calls add to that same list; it
		// must not be null, or getCount will throw.
		this.users = infos;
		this.notifyDataSetChanged();
	}

	public void appendUsers(List<UserBaseInfo> infos) {
		this.users.addAll(infos);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A fresh cell is inflated and its child views are looked up once; recycled cells reuse
		// the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_view_item_anchos_fragment, null, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.picture_image);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.verify = (ImageView) convertView.findViewById(R.id.verify);
			holder.levelBox = (LinearLayout) convertView.findViewById(R.id.levelBox);
			holder.videoPriceBox = (RelativeLayout) convertView.findViewById(R.id.priceBox_video);
			holder.audioPriceBox = (RelativeLayout) convertView.findViewById(R.id.priceBox_audio);
			holder.videoPriceText = (TextView) convertView.findViewById(R.id.priceBox_video_text);
			holder.audioPriceText = (TextView) convertView.findViewById(R.id.priceBox_audio_text);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserBaseInfo ubi = users.get(position);

		// Reset first, so a recycled cell does not show the previous user's picture while the new
		// one loads.
		holder.avatar.setImageResource(R.drawable.ms_common_def_header_square);

		if (!ConstellationUtils.isBlank(ubi.getAvatar())) {
			ImageLoader.getInstance().displayImage(ubi.getAvatar(),
					holder.avatar, displayOptions);
		} else {
			// Cancels any load still pending for this recycled view, so an earlier user's avatar
			// cannot arrive after the reset.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.ms_common_def_header_square);
		}

		
		// The price text is either set or cleared, so a recycled cell never keeps the last user's
		// price.
		if (!ConstellationUtils.isBlank(ubi.getVideocoin())) {
			holder.videoPriceBox.setVisibility(View.GONE);
			holder.videoPriceText.setText(ubi.getVideocoin());
		}else {
			holder.videoPriceBox.setVisibility(View.GONE);
			holder.videoPriceText.setText("");
		}
		
		if (!ConstellationUtils.isBlank(ubi.getGoldcoin())) {
			holder.audioPriceBox.setVisibility(View.GONE);
			holder.audioPriceText.setText(ubi.getGoldcoin());
		}else {
			holder.audioPriceBox.setVisibility(View.GONE);
			holder.audioPriceText.setText("");
		}
		
		
		// The VIP tag is an image URL; clearing the bitmap when it is absent stops the old icon
		// from reappearing.
		if (!TextUtils.isEmpty(ubi.getVip_level_tag())) {
			ImageLoader.getInstance().displayImage(ubi.getVip_level_tag(),
					holder.vipIcon, displayOptions);
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
			holder.vipIcon.setImageBitmap(null);
		}

		// With gender "1" and vip_level "3" the name is red; vip_level "0" or any other gender
		// shows it plain, and HTML escaping makes a name like "<b>" appear literally.
		if (ubi != null && ubi.getGender() != null
				&& ubi.getGender().equals("1") && ubi.getVip_level() != null
				&& ConstellationUtils.safeParseInt(ubi.getVip_level()) > 0) {
			// 昵称转义后再放入HTML
			holder.nickname.setText(Html.fromHtml(
					"<font color='#ff0000'>" + TextUtils.htmlEncode(String.valueOf(ubi.getNickname())) + "</font>"));

		} else {
			holder.nickname.setText(ubi.getNickname());
		}
		holder.sign.setText(ubi.getSigntext());
		// Only the exact value "1" shows the badge; null or any other value hides it.
		if (ubi.getAvatar_verify() != null && ubi.getAvatar_verify().equals("1")) {
			holder.verify.setVisibility(View.VISIBLE);
		}else {
			holder.verify.setVisibility(View.GONE);
		}
		
		// The star level is parsed and logged but does not change the cell.
		final int star_level = ConstellationUtils.safeParseInt(ubi.getStar_level());
		AppLogs.logWarnWithTag("devuser", "星级:" + star_level);

		// The listener is replaced on every bind and captures this row's user, so a recycled cell
		// opens the right profile with the user's id, distance and full user object.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						UserInfoDetailActivity.class)
						.putExtra("userid", ubi.getUserid())
						.putExtra("distance", ubi.getDistance())
						.putExtra("userInfo", ubi));
			}

		});
		return convertView;
	}

	/**
	 * Holds one cell's looked-up child views, so findViewById runs only when the cell is first
	 * inflated.
	 */
	public final class ViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public TextView sign;
		public ImageView vipIcon;
		public LinearLayout levelBox;
		public ImageView verify;
		public RelativeLayout videoPriceBox;
		public RelativeLayout audioPriceBox;
		public TextView videoPriceText;
		public TextView audioPriceText;
	}

}
