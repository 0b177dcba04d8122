/*
 * Builds the rows of an Android list of users, binding each UserBaseInfo from a caller-supplied
 * LinkedList into a recycled row layout reached through a ViewHolder. The constructor prepares
 * image-loading options for avatars and VIP badges and loads the VIP image map once. getView then
 * fills, for the given position, the avatar, name, VIP badge, coin rate, signature, age, login and
 * distance text, gender, follow mark and a voice-signature control. In selection mode each row
 * carries a checkbox whose state is mirrored in a list of selected user ids that outlives view
 * recycling. Callers drive the voice playback animation through the public selectedPosition and
 * isPlaying fields and receive taps on the voice control through the ResultListener as codes 100
 * and 101.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evnelix.common.callback.ResultListener;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class UserListAdapter extends BaseAdapter
{

	/**
	 * Avatar options use a placeholder while loading and on failure, memory and disk caching,
	 * exact scaling, and corners rounded by 7dp converted to pixels; the VIP badge options below
	 * match them except for the rounding.
	 */
	private DisplayImageOptions roundedDisplayOptions = null;
	private DisplayImageOptions vipDisplayOptions = null;

	// 获取图片的大小
	private ImageSize avatarSize = null;

	public final class ViewHolder
	{
		public ImageView avatarImage; // 头像
		public CheckBox selectCheckBox;// 选择框
		public TextView nameText; // 名称
		public RelativeLayout genderLayout; // 性别以及年龄父布局
		public TextView ageText;// 年龄
		public ImageView vipIcon;
		public FrameLayout signSoundLayout;
		public RelativeLayout signSoundRootLayout;
		public ImageView signSoundIcon;
		public ImageView signSoundAnimIcon;
		public TextView signSoundTimeText;
		public TextView goldcoinText;
		public ImageView goldcoinIcon;
		public TextView distanceText; // 距离
		public TextView lastLoginText; // 最后登录时间
		public LinearLayout itemLayout;
		public TextView signText; // 个性签名
		public ImageView level1Icon;
		public ImageView level2Icon;
		public TextView bottomLine;
		public LinearLayout followLayout;
		public ImageView yourselfPhotoPoint;
		public ImageView followIcon;
	}

	/**
	 * Receives taps on the voice control from getView as onResultWithArgs(code, user, position,
	 * 0).
	 */
	ResultListener listener;
	private Context context;
	/**
	 * The constructor replaces this with the caller's own list rather than a copy, so getCount and
	 * getView read whatever that list holds at the time.
	 */
	private LinkedList<UserBaseInfo> users = new LinkedList<UserBaseInfo>();
	/**
	 * Position of the row whose voice signature is playing, or -1 for none; while it is -1,
	 * getView does not touch the visibility of the two sound icons.
	 */
	public int selectedPosition = -1;
	/**
	 * Read together with selectedPosition: only the row at selectedPosition shows the looping
	 * animation, and only while this is true.
	 */
	public Boolean isPlaying = false;
	/**
	 * Maps a VIP level string to its badge image; getView checks it for null and then shows no
	 * badge for any level.
	 */
	private Map<String, VipImage> vipImages = null;
	private boolean showSelect = false ;
	/**
	 * Holds the ids of users checked in selection mode, kept apart from the rows so a recycled row
	 * can restore its checkbox; the check listener adds an id only when it is missing, so no id
	 * appears twice.
	 */
	private  List<String> selectedUserIds = new ArrayList<String>();
	/**
	 * Returns the live list rather than a copy, so later checks and unchecks show up in what the
	 * caller holds.
	 */
	public final List<String> getSelectedUserIds() {
		return selectedUserIds;
	}





	/**
	 * showSelect decides, for the adapter's lifetime, whether rows show the selection checkbox.
	 */
	public UserListAdapter(Context context, 
			LinkedList<UserBaseInfo> data ,
			ResultListener back , 
			boolean showSelect)
	{
		this.context = context;
		users = data;
		roundedDisplayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.displayer(
				new RoundedBitmapDisplayer(com.evnelix.common.util.DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F)))
				.build();

		vipDisplayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY).build();

		avatarSize = new ImageSize(com.evnelix.common.util.DisplayUtils.dpToPx(context, 76.0F), com.evnelix.common.util.DisplayUtils.dpToPx(context, 76.0F));

		isPlaying = false;
		listener = back;
		this.showSelect = showSelect;

		// The map is parsed once here and reused by every getView call.
		ResponseParser parser = new ResponseParser();
		vipImages = parser.parseVipImages();

	}

	@Override
	public int getCount()
	{
		return users.size();
	}

	@Override
	public Object getItem(int location)
	{
		return getUser(location);
	}

	private UserBaseInfo getUser(int location)
	{
		return (UserBaseInfo) (users.get(location));
	}

	/**
	 * The row position doubles as the item id.
	 */
	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{


		ViewHolder holder;
		// For a new row, inflate the layout, look up each child view once and store them in a
		// ViewHolder set as the view's tag, so recycled rows skip the findViewById calls.
		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_fanslist_userinfo, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_icon_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.genderLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);
			holder.ageText = (TextView) convertView.findViewById(R.id.tv_user_age);
			holder.signSoundLayout = (FrameLayout) convertView.findViewById(R.id.fl_signsound);
			holder.signSoundIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound);
			holder.signSoundAnimIcon = (ImageView) convertView.findViewById(R.id.iv_user_signsound_anim);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.lastLoginText = (TextView) convertView.findViewById(R.id.tv_last_logintime);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_signtext);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip_ico);
			holder.level1Icon = (ImageView) convertView.findViewById(R.id.iv_user_level1);
			holder.level2Icon = (ImageView) convertView.findViewById(R.id.iv_user_level2);
			holder.bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
			holder.followLayout = (LinearLayout) convertView.findViewById(R.id.ll_is_follow);
			holder.yourselfPhotoPoint = (ImageView) convertView.findViewById(R.id.yourself_photo_point);
			holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_is_follow);
			holder.goldcoinIcon = (ImageView) convertView.findViewById(R.id.iv_user_goldcoin);
			holder.goldcoinText = (TextView) convertView.findViewById(R.id.tv_user_goldcoin);
			holder.signSoundTimeText = (TextView) convertView.findViewById(R.id.tv_signsound);
			holder.signSoundRootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_signsound);
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.select_hello);
			ColorDrawable ActiveRedColor = new ColorDrawable(Color.WHITE);
			ColorDrawable GreenColor = new ColorDrawable(Color.parseColor("#fff444"));
			// The row background is a state drawable that CommonHelper builds from white and the
			// #fff444 color.
			holder.itemLayout.setBackgroundDrawable(com.evnelix.common.CommonHelper.createStateDrawable(ActiveRedColor, GreenColor));

			convertView.setTag(holder);
		}
		else
		{
			// For a recycled row, everything below rebinds it, so most branches set both the shown
			// and the hidden case to overwrite the previous user's values.
			holder = (ViewHolder) convertView.getTag();
		}
		// 清除旧头像
		holder.avatarImage.setImageBitmap(null);
		final UserBaseInfo item = getUser(position);
		final ViewHolder holder2 = holder;

		// A null entry skips this whole block, leaving the recycled row's texts as they were; the
		// later blocks then hide the voice control and the follow mark.
		if (item != null)
		{
			if (showSelect) {
				// The listener is installed before the checkbox state is restored below, so
				// setChecked fires this item's listener. That causes no change, because adding
				// skips ids already present and removing an absent id does nothing.
				holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
												
						if (isChecked) {
							if (!selectedUserIds.contains(item.getUserid())) {
								selectedUserIds.add(item.getUserid());
							}
							
						}else {
							selectedUserIds.remove(item.getUserid());
						}
						
					}
				});
				holder.selectCheckBox.setVisibility(View.VISIBLE);
				// Tapping the avatar toggles the checkbox, which in turn updates selectedUserIds
				// through the listener above.
				holder.avatarImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (holder2.selectCheckBox.isChecked()) {
							holder2.selectCheckBox.setChecked(false);
						}else {
							holder2.selectCheckBox.setChecked(true);
						}
					}
				});
				if (selectedUserIds.contains(item.getUserid())) {
					holder.selectCheckBox.setChecked(true);
				}else {
					holder.selectCheckBox.setChecked(false);
				}
			}else {
				// In non-selection mode no listener is set and the checkbox is only hidden.
				holder.selectCheckBox.setVisibility(View.GONE);
			}
			// 头像认证标识
			if ((item.getAvatar_verify() != null && item.getAvatar_verify().equals("0")) || (item.getAvatar_verify() == null || !item.getAvatar_verify().equals("1")))
			{
				// The condition reduces to avatar_verify not being "1": null, "0" or any other
				// value hides the point, and only "1" shows the certificate mark.
				holder.yourselfPhotoPoint.setVisibility(View.GONE);
			}
			else
			{
				// 标识头像已认证
				holder.yourselfPhotoPoint.setVisibility(View.VISIBLE);
				holder.yourselfPhotoPoint.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			}
			// 是否隐藏距离
			holder.lastLoginText.setVisibility(View.VISIBLE);
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getUserid()))
			{
				// For user ids 8000 and 9000 the login and distance line is hidden, though its
				// text is still set further down.
				if ("8000".equals(item.getUserid()) || "9000".equals(item.getUserid()))
				{
					holder.lastLoginText.setVisibility(View.GONE);
				}
			}
			// 头像
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getAvatar()))
			{
				// The image loads asynchronously with the rounded options, and the placeholder
				// shows until it arrives.
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarImage, roundedDisplayOptions);
			}
			else
			{
				// With no avatar URL only the background is set; the bitmap was already cleared
				// above, so a recycled row does not keep the previous user's picture.
				holder.avatarImage.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			// 用户昵称
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getNickname()))
			{
				holder.nameText.setText(item.getNickname());
			}
			else
			{
				holder.nameText.setText("");
			}
			// VIP图标
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getVip_level()))
			{
				if (!item.getVip_level().equals("0"))
				{
					// The badge shows and the name turns red only when the level is non-blank, not
					// "0", and the map has an entry with a non-blank img_list. For example, level
					// "2" with no entry in the map falls to the else branch, giving a black name
					// and no badge.
					if (vipImages != null && vipImages.get(item.getVip_level()) != null && !com.evnelix.common.util.ConstellationUtils.isBlank(vipImages.get(item.getVip_level()).getImg_list()))
					{
						holder.vipIcon.setVisibility(View.VISIBLE);
						holder.nameText.setTextColor(Color.RED);
						ImageLoader.getInstance().displayImage(vipImages.get(item.getVip_level()).getImg_list(), holder.vipIcon, vipDisplayOptions);
					}
					else
					{
						holder.nameText.setTextColor(Color.BLACK);
						holder.vipIcon.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.nameText.setTextColor(Color.BLACK);
					holder.vipIcon.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.nameText.setTextColor(Color.BLACK);
				holder.vipIcon.setVisibility(View.GONE);
			}

			// 每分钟耗费金币
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getGoldcoin()))
			{
				// A rate of "5" shows "5金币/分钟"; a rate that parses to 0 hides both the icon and
				// the text.
				if (com.evnelix.common.util.ConstellationUtils.safeParseInt(item.getGoldcoin()) == 0)
				{
					holder.goldcoinIcon.setVisibility(View.GONE);
					holder.goldcoinText.setVisibility(View.GONE);
				}
				else
				{
					holder.goldcoinIcon.setVisibility(View.VISIBLE);
					holder.goldcoinText.setVisibility(View.VISIBLE);
					holder.goldcoinText.setText(item.getGoldcoin() + "金币/分钟");
				}

			}
			else
			{
				// Both the icon and the text are hidden here.
				holder.goldcoinIcon.setVisibility(View.GONE);
				holder.goldcoinText.setVisibility(View.GONE);
			}
			// 个性签名
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getSigntext()))
			{
				holder.signText.setText(item.getSigntext());
			}
			else
			{
				holder.signText.setText("");
			}
			// 年龄
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getAge()))
			{
				holder.ageText.setText(item.getAge());
			}
			else
			{
				holder.ageText.setText("");
			}
			// 在线状态与距离
			if (com.evnelix.common.util.ConstellationUtils.isBlank(item.getLastlogin()) == false && com.evnelix.common.util.ConstellationUtils.isBlank(item.getDistance()) == false)
			{
				// When both values are present the text is "lastlogin|distance". Otherwise
				// whichever one is non-blank is shown alone, and if neither is, the text is empty.
				holder.lastLoginText.setText(item.getLastlogin() + "|" + item.getDistance());
			}
			else
				if (com.evnelix.common.util.ConstellationUtils.isBlank(item.getLastlogin()) == false)
				{
					holder.lastLoginText.setText(item.getLastlogin());
				}
				else
					if (com.evnelix.common.util.ConstellationUtils.isBlank(item.getDistance()) == false)
					{
						holder.lastLoginText.setText(item.getDistance());
					}
					else
					{
						holder.lastLoginText.setText("");
					}

			// 性别
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getGender()) && !item.getGender().equals("3"))
			{
				// Gender "1" and "2" pick the male and female icons, while a blank value or "3"
				// clears the background.
				if (item.getGender().equals("1"))
				{
					holder.genderLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
				}
				else
					if (item.getGender().equals("2"))
					{
						holder.genderLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
					}

			}
			else
			{
				holder.genderLayout.setBackgroundDrawable(null);
			}

		}
		// 个性听音播放icon
		if (item != null && !com.evnelix.common.util.ConstellationUtils.isBlank(item.getSignsound()))
		{
			holder.signSoundRootLayout.setVisibility(View.VISIBLE);
			String signSoundTime = item.getSignsoundtime();
			// 时长文字超过两位时使用加宽的布局
			ViewGroup.LayoutParams lp = holder.signSoundRootLayout.getLayoutParams();
			// Durations shorter than three characters, and a null duration, get the normal width,
			// while longer ones get the expanded width. For example, "12" uses
			// list_view_sound_sign_layout_width and "120" uses
			// list_view_sound_sign_layout_expand_width.
			lp.width = context.getResources().getDimensionPixelSize((signSoundTime == null || signSoundTime.length() < 3)
					? R.dimen.list_view_sound_sign_layout_width
					: R.dimen.list_view_sound_sign_layout_expand_width);
			holder.signSoundRootLayout.setLayoutParams(lp);
			if (!com.evnelix.common.util.ConstellationUtils.isBlank(item.getSignsoundtime()))
			{
				holder.signSoundTimeText.setVisibility(View.VISIBLE);
				// Two single quotes follow the duration, as in "12''".
				holder.signSoundTimeText.setText(item.getSignsoundtime() + "''");
			}
			else
			{
				holder.signSoundTimeText.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.signSoundRootLayout.setVisibility(View.GONE);
		}
		// 是否互相关注
		if (item != null && !com.evnelix.common.util.ConstellationUtils.isBlank(item.getIsfollowed()))
		{
			// Only "1" shows the mutual-follow mark; any other value, a blank one or a null item
			// hides it.
			if (item.getIsfollowed().equals("1"))
			{
				holder.followLayout.setVisibility(View.VISIBLE);
				holder.followIcon.setBackgroundResource(R.drawable.ms_focus_on_each_other);
			}
			else
			{
				holder.followLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.followLayout.setVisibility(View.GONE);
		}
		// 播放动画
		if (selectedPosition != -1)
		{
			// Only the row at selectedPosition animates, and only while isPlaying is true; every
			// other row shows the static icon.
			if (selectedPosition == position)
			{
				if (isPlaying == true)
				{
					holder.signSoundIcon.setVisibility(View.GONE);
					holder.signSoundAnimIcon.setVisibility(View.VISIBLE);
					// A fresh AnimationDrawable is taken from the application resources on each
					// bind. setOneShot(false) makes its frames repeat instead of stopping after
					// one pass, and start runs it right away.
					AnimationDrawable animationDrawable = (AnimationDrawable) ApplicationBase.instance.getResources().getDrawable(R.drawable.list_signsound_play);
					animationDrawable.setOneShot(false);
					holder.signSoundAnimIcon.setBackgroundDrawable(animationDrawable);
					animationDrawable.start();
				}
				else
				{
					holder.signSoundIcon.setVisibility(View.VISIBLE);
					holder.signSoundAnimIcon.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.signSoundIcon.setVisibility(View.VISIBLE);
				holder.signSoundAnimIcon.setVisibility(View.GONE);
			}
		}
		// This listener is set on every bind for every row, even when the voice control is hidden,
		// and the switch acts only on clicks from rl_user_signsound.
		holder2.signSoundRootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				// 个性听音
					case R.id.rl_user_signsound:
					{
						// 动画正在播放时发送 101，否则发送 100
						if (holder2.signSoundAnimIcon.getVisibility() == View.VISIBLE)
						{
							// The animated icon's visibility decides the code: 101 while this
							// row's animation shows, 100 otherwise. Both calls pass the user, its
							// position and 0.
							listener.onResultWithArgs(101, item, Integer.valueOf(position), Integer.valueOf(0));
						}
						else
						{
							listener.onResultWithArgs(100, item, Integer.valueOf(position), Integer.valueOf(0));
						}
						break;
					}
				}

			}

		});

		return convertView;
	}
}
