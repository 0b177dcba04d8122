/*
 * Binds a list of fan users to rows that show the avatar, name, age, gender, login time and
 * distance, VIP badge, mutual-follow mark and a tappable voice signature. getView reuses rows
 * through FansViewHolder, so every branch that changes a view's visibility or content has to set
 * it again on each bind. The caller owns which row's sound is active: it writes playingPosition
 * and isPlaying, and getView reads them to choose between the static sound icon and the looping
 * animation. A tap on the sound area does not play anything here; it reports code 101 or 100 to
 * the ResultListener given to the constructor.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.UserBaseInfo;

import java.util.LinkedList;
import java.util.Map;

/**
 * Adapter whose rows come straight from the list passed to the constructor; the VIP image map is
 * parsed once there and reused for every row.
 */
public final class FansListAdapter extends BaseAdapter {
	
	/**
	 * Avatar options with rounded corners of 7dp.
	 */
	private DisplayImageOptions roundedOptions = null;
	/**
	 * Options with no rounded corners, used for the VIP badge.
	 */
	private DisplayImageOptions plainOptions = null;
	private ImageSize imageSize = null;
	private LinkedList<UserBaseInfo> userList = new LinkedList<UserBaseInfo>();
	private Context context;
	/**
	 * Index of the row whose voice signature the caller is tracking; -1 means no row.
	 */
	public int playingPosition = -1;
	/**
	 * Read together with playingPosition: true shows the animation on that row, false shows the
	 * static icon.
	 */
	public Boolean isPlaying = false;
	/**
	 * Keyed by the vip_level string; null when parsing gave no map, which then hides every VIP
	 * badge.
	 */
	private Map<String, VipImage> vipImages = null;
	ResultListener callback;
	
	public FansListAdapter(final Context context, LinkedList<UserBaseInfo> data,final ResultListener back) {
		this.context = context;
		// The caller's list is kept by reference, not copied, so changes the caller makes to it
		// show on the next notifyDataSetChanged.
		this.userList = data;
		roundedOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(
						new RoundedBitmapDisplayer(DisplayUtils.dpToPx(
								ApplicationBase.instance, 7))).build();
		plainOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		int width = DisplayUtils
				.dpToPx(context, 76.0F);
		int height = DisplayUtils.dpToPx(context,
				76.0F);
		imageSize = new ImageSize(width, height);
		isPlaying = false;
		callback = back;
		// Parsed only here, so a later change to the VIP image data needs a new adapter.
		vipImages = new ResponseParser().parseVipImages();
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return getUserAt(position);
	}

	private UserBaseInfo getUserAt(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FansViewHolder holder = null;
		if (convertView == null) {
			holder = new FansViewHolder();
			// Inflated with a null parent, so the row's root layout params come from the list when
			// it is attached.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fanslist_userinfo, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_icon_image);
	        holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
	        holder.sexLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);
	        holder.ageText = (TextView) convertView.findViewById(R.id.tv_user_age);
	        holder.signSoundFrame = (FrameLayout) convertView.findViewById(R.id.fl_signsound);
	        holder.signSoundIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound);
	        holder.signSoundAnim = (ImageView) convertView.findViewById(R.id.iv_user_signsound_anim);
	        holder.lastLoginText = (TextView) convertView.findViewById(R.id.tv_last_logintime);
	        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
	        holder.signText = (TextView) convertView.findViewById(R.id.tv_signtext);
	        holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip_ico);
	        holder.levelLayout = (RelativeLayout) convertView.findViewById(R.id.user_level);
	        holder.levelIcon1 = (ImageView) convertView.findViewById(R.id.iv_user_level1);
	        holder.levelIcon2 = (ImageView) convertView.findViewById(R.id.iv_user_level2);
	        holder.bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
	        holder.followLayout = (LinearLayout) convertView.findViewById(R.id.ll_is_follow);
	        holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_is_follow);
	        holder.goldcoinText = (TextView) convertView.findViewById(R.id.tv_user_goldcoin);
	        holder.goldcoinIcon = (ImageView) convertView.findViewById(R.id.iv_user_goldcoin);
	        holder.selfCertIcon = (ImageView) convertView.findViewById(R.id.yourself_photo_point);
	        holder.signSoundText = (TextView) convertView.findViewById(R.id.tv_signsound);
	        holder.signSoundLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_signsound);
	        // The row background is built from a white and a yellow ColorDrawable. It is set only
	        // at inflation because it stays with the view when the view is reused.
	        ColorDrawable dw1 = new ColorDrawable(Color.WHITE);
			ColorDrawable dw2 = new ColorDrawable(Color.parseColor("#fff444"));
			holder.itemLayout.setBackgroundDrawable(CommonHelper.createStateDrawable(dw1, dw2));
	        convertView.setTag(holder);
		}else {
			holder = (FansViewHolder) convertView.getTag();
		}
		// Clears the bitmap left by the user this view showed before, so it doesn't stay up while
		// the new avatar loads.
		holder.avatarImage.setImageBitmap(null);
		final UserBaseInfo item = getUserAt(position);
		if(item != null){
			// The certificate mark shows only when avatar_verify is exactly "1"; null, "0" and any
			// other value hide it.
			if ((item.getAvatar_verify() != null && item.getAvatar_verify()
					.equals("0"))
					|| item.getAvatar_verify() == null
					|| !item.getAvatar_verify().equals("1")) {
				holder.selfCertIcon.setVisibility(View.GONE);
			} else {
				holder.selfCertIcon.setVisibility(View.VISIBLE);
				holder.selfCertIcon
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			}
			// Visibility is reset on every bind because a reused row may have hidden this text for
			// an earlier user.
			holder.lastLoginText.setVisibility(View.VISIBLE);
			// For user ids "8000" and "9000" the login and distance text is hidden; the text is
			// still set below.
			if(!ConstellationUtils.isBlank(item.getUserid()) && ("8000".equals(item.getUserid()) || "9000".equals(item.getUserid()))) {
				holder.lastLoginText.setVisibility(View.GONE);
			}
			if (!ConstellationUtils.isBlank(item.getAvatar())) {
	    		// Loads the avatar asynchronously with the rounded options; the loading and fail
	    		// states use the default header image.
	    		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarImage, roundedOptions);
			} else {
				// Cancels any load still pending for this reused ImageView, so an earlier user's
				// avatar can't arrive after this bind and overwrite it.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
				holder.avatarImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			if (!ConstellationUtils.isBlank(item.getNickname())) {
				holder.nameText.setText(item.getNickname());
			} else {
				holder.nameText.setText("");
			}
			if (!ConstellationUtils.isBlank(item.getSigntext())) {
				holder.signText.setText(item.getSigntext());
			} else {
				holder.signText.setText("");
			}
			if (!ConstellationUtils.isBlank(item.getAge())) {
				holder.ageText.setText(item.getAge());
			} else {
				holder.ageText.setText("");
			}
			// Only the gold coin icon depends on the goldcoin value; goldcoinText is never filled
			// here.
			if(ConstellationUtils.isBlank(item.getGoldcoin())) {
				holder.goldcoinIcon.setVisibility(View.GONE);
			} else {
				holder.goldcoinIcon.setVisibility(View.VISIBLE);
			}
			if(!ConstellationUtils.isBlank(item.getLastlogin()) && !ConstellationUtils.isBlank(item.getDistance())){
				// Both values present are joined with a bar: a last login of "5m" and a distance
				// of "1.2km" give "5m|1.2km".
				holder.lastLoginText.setText(item.getLastlogin()+"|"+item.getDistance());
			} else if(!ConstellationUtils.isBlank(item.getLastlogin())){
				holder.lastLoginText.setText(item.getLastlogin());
			}else if(!ConstellationUtils.isBlank(item.getDistance())) {
				holder.lastLoginText.setText(item.getDistance());
			}else {
				holder.lastLoginText.setText("");
			}
			// Blank or "3" clears the gender icon, "1" and "2" pick male and female, and any other
			// value leaves the background the reused row already had.
			if(ConstellationUtils.isBlank(item.getGender()) || item.getGender().equals("3")) {
				holder.sexLayout.setBackgroundDrawable(null);
			}else if (item.getGender().equals("1")) {
				holder.sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
			} else if(item.getGender().equals("2")) {
				holder.sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
			}
		}
        //更新vip标志
		if (item == null || ConstellationUtils.isBlank(item.getVip_level())
				|| item.getVip_level().equals("0") || vipImages == null || vipImages.get(item.getVip_level()) == null
				|| ConstellationUtils.isBlank(vipImages.get(item.getVip_level()).getImg_list())) {
			// Taken when there is no item, the level is blank or "0", the map has no entry for it,
			// or its image URL is blank: the name goes black and the badge is hidden.
			holder.nameText.setTextColor(Color.BLACK);
			holder.vipIcon.setVisibility(View.GONE);
		} else {
			// A VIP user gets a red name and the level's badge image from the parsed map.
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.nameText.setTextColor(Color.RED);
			ImageLoader.getInstance().displayImage(vipImages.get(item.getVip_level()).getImg_list(), holder.vipIcon, plainOptions);
		}
		if(item != null && !ConstellationUtils.isBlank(item.getSignsound())) {
			holder.signSoundLayout.setVisibility(View.VISIBLE);
			String sst = item.getSignsoundtime();
			ViewGroup.LayoutParams p = holder.signSoundLayout.getLayoutParams();
			// A null getSignsoundtime uses the narrow width. Durations of
			// up to two characters ("9", "59") use the narrow width, and three or more ("120") use
			// the expanded one.
			int width =  context
					.getResources().getDimensionPixelSize(
							(sst == null || sst.length() < 3) ? R.dimen.list_view_sound_sign_layout_width
									: R.dimen.list_view_sound_sign_layout_expand_width);
			// The width is written on every bind because reused rows may carry the other width.
			p.width = width;
			holder.signSoundLayout.setLayoutParams(p);
			if(!ConstellationUtils.isBlank(item.getSignsoundtime())) {
				holder.signSoundText.setVisibility(View.VISIBLE);
				// Two single quotes are appended as a seconds mark: a time of "15" shows as 15''.
				holder.signSoundText.setText(item.getSignsoundtime()+"''");
			} else {
				holder.signSoundText.setVisibility(View.GONE);
			}
		} else {
			holder.signSoundLayout.setVisibility(View.GONE);
		}
		// Only "1" (mutual follow) shows the follow mark; any other or empty isfollowed hides it.
		if(item != null && !ConstellationUtils.isBlank(item.getIsfollowed())) {
			// This mark uses a fixed drawable, so only its visibility changes between users.
			if(item.getIsfollowed().equals("1")) {
				holder.followLayout.setVisibility(View.VISIBLE);
				holder.followIcon.setBackgroundResource(R.drawable.ms_focus_on_each_other);
			} else {
				holder.followLayout.setVisibility(View.GONE);
			}
		} else {
			holder.followLayout.setVisibility(View.GONE);
		}
		// With no tracked row this block doesn't touch either icon, so both keep the state set on
		// an earlier bind.
		if (playingPosition != -1) {
			if (playingPosition == position) {
				if (isPlaying) {
					holder.signSoundIcon.setVisibility(View.GONE);
					holder.signSoundAnim.setVisibility(View.VISIBLE);
					// Each bind of the playing row starts a fresh AnimationDrawable;
					// setOneShot(false) makes it loop until the caller clears isPlaying and the
					// row is bound again.
					AnimationDrawable animation = (AnimationDrawable) ApplicationBase.instance
							.getResources().getDrawable(
									R.drawable.list_signsound_play);
					animation.setOneShot(false);
					holder.signSoundAnim.setBackgroundDrawable(animation);
					animation.start();
				} else {
					holder.signSoundIcon.setVisibility(View.VISIBLE);
					holder.signSoundAnim.setVisibility(View.GONE);
				}
			} else {
				// Any row other than the tracked one gets the static icon back, which also resets
				// reused views that were animating.
				holder.signSoundIcon.setVisibility(View.VISIBLE);
				holder.signSoundAnim.setVisibility(View.GONE);
			}
		}
		// The holder is copied into a final local so the click listener can read the animation's
		// visibility when the tap happens, not when the row is bound.
		final FansViewHolder hol = holder;
		// The listener is replaced on every bind, so it always refers to the current item and
		// position of this reused view.
		holder.signSoundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() ==  R.id.rl_user_signsound) {
					//播放或停止语音
					if(hol.signSoundAnim.getVisibility() == View.VISIBLE) {
						callback.onResultWithArgs(101, item, position, 0);
					}else {
						callback.onResultWithArgs(100, item, position, 0);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the view lookups of one inflated row; it is stored as the row's tag. Some fields,
	 * such as the level views and the gold coin text, are found but never written in getView.
	 */
	public final class FansViewHolder {
       public ImageView avatarImage;
       public TextView nameText;
       public RelativeLayout sexLayout;
       public TextView ageText;
       public FrameLayout signSoundFrame;
       public ImageView signSoundIcon;
       public ImageView signSoundAnim;
       public TextView signSoundText;
       public TextView lastLoginText;
       public LinearLayout itemLayout;
       public TextView signText;
       public ImageView vipIcon;
       public RelativeLayout levelLayout;
       public ImageView levelIcon1;
       public ImageView levelIcon2;
       public TextView bottomLine;
       public LinearLayout followLayout;
       public ImageView followIcon;
       public  TextView goldcoinText;
       public   ImageView goldcoinIcon;
       public ImageView selfCertIcon;
       public RelativeLayout signSoundLayout;
	}
}
