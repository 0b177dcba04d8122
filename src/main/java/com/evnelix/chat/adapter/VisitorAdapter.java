/*
 * List adapter that renders one row per visitor: avatar, nickname, visit time, VIP badge, age,
 * gender icon and a voice-signature button. Rows reuse views through a ViewHolder kept in the
 * view's tag. The VIP image map is parsed once in the constructor and looked up by VIP level
 * string for every row. The owner sets the public selectedPosition and playing fields and then
 * refreshes the list, and getView reads them to switch the selected row between a play icon and a
 * looping animation. Taps on the voice signature are not handled here: they go back to the
 * caller's ResultListener with code 100 or 101 plus the entity, position and adapter type.
 */
package com.evnelix.chat.adapter;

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
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.entity.VisitorEntity;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VisitorAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Avatar loading uses rounded corners of 7 dp. The builder keeps the last displayer set, so
	 * the RoundedBitmapDisplayer replaces the ImageDisplayer given before it.
	 */
	private DisplayImageOptions avatarOptions = null;
	private DisplayImageOptions vipOptions = null;

	/**
	 * Maps a VIP level string to its badge image. It can be null, which getView checks before any
	 * lookup.
	 */
	private Map<String, VipImage> vipImages = null;
	/**
	 * Replaced in the constructor by the caller's list itself (a reference, not a copy), so
	 * changes the caller makes appear after a refresh.
	 */
	private List<VisitorEntity> visitors = new ArrayList<VisitorEntity>();

	/**
	 * -1 means no row is selected. In that case getView leaves the icon and animation visibility
	 * of recycled rows unchanged.
	 */
	public int selectedPosition = -1;
	public Boolean playing = false;
	/**
	 * Not used for rendering; it is passed through unchanged in every listener callback.
	 */
	int type = 0;
	ResultListener listener;

	public VisitorAdapter(Context context, List<VisitorEntity> data,
			ResultListener back, int type) {
		this.context = context;
		this.visitors = data;
		this.type = type;
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F))).build();

		vipOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		int screenWidth = DisplayUtils.dpToPx(context, 76.0F);
		int screenHeight = DisplayUtils.dpToPx(context, 76.0F);
		 new  ImageSize(screenWidth, screenHeight);
		playing = false;

        ResponseParser parser = new ResponseParser();
        vipImages = parser.parseVipImages();
        listener=back;
	}

	@Override
	public final int getCount() {
		return visitors.size();
	}

	@Override
	public final Object getItem(int position) {
		return getVisitor(position);
	}

	private VisitorEntity getVisitor(int position) {
		return visitors.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {

		public ImageView iconImage;// 用户头像

		public TextView nameText;// 用户昵称

		public RelativeLayout sexLayout;// 用户性别

		public TextView ageText;// 年龄

		public FrameLayout signSoundFrame;
		public ImageView signSoundIcon;// 语音签名播放图标

		public ImageView goldCoinIcon;// 金币图标

		public ImageView signSoundAnim;

		public TextView lastLoginTime;// 最后登录时间
		public LinearLayout itemLayout;// LinearLayout_content
		public LinearLayout middleLayout;// 中间位置
		public TextView signText;

		public RelativeLayout levelLayout;// 等级 区域
		public ImageView level1Icon; // 等级图标1
		public ImageView level2Icon;// 等级图标2

		public TextView bottomLine;// 底部 线

		public TextView goldCoinText;

		public TextView signSoundText;// 语音签名时长

		public ImageView selfPhotoPoint;// 自拍认证头像点
		public ImageView vipIcon;// vip图标
		public View signSoundLayout;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder;
		// Recycled rows keep whatever state the previous binding left, so every field set below
		// must be set on each call, not only on inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_visitor_userinfo, null);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.iv_icon_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.sexLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_user_sex);
			holder.ageText = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.signSoundFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_signsound);
			holder.signSoundIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_signsound);
			holder.goldCoinIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_goldcoin);

			holder.signSoundAnim = (ImageView) convertView
					.findViewById(R.id.iv_user_signsound_anim);
			holder.lastLoginTime = (TextView) convertView
					.findViewById(R.id.tv_last_logintime);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.middleLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_middle_item);
			holder.signText = (TextView) convertView
					.findViewById(R.id.tv_signtext);

			holder.levelLayout = (RelativeLayout) convertView
					.findViewById(R.id.user_level);
			holder.level1Icon = (ImageView) convertView
					.findViewById(R.id.iv_user_level1);
			holder.level2Icon = (ImageView) convertView
					.findViewById(R.id.iv_user_level2);
			holder.bottomLine = (TextView) convertView
					.findViewById(R.id.bottom_line);
			holder.goldCoinText = (TextView) convertView
					.findViewById(R.id.tv_user_goldcoin);
			holder.signSoundText = (TextView) convertView
					.findViewById(R.id.tv_signsound);

			holder.selfPhotoPoint = (ImageView) convertView
					.findViewById(R.id.yourself_photo_point);

			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);
			holder.signSoundLayout = convertView.findViewById(R.id.rl_user_signsound);
			// Pressed-state background: white normally, light grey while touched.
			ColorDrawable itemNormalColor = new ColorDrawable(0xffffffff);
			ColorDrawable itemclickColor = new ColorDrawable(Color
					.parseColor("#FFE5E5E5"));
			holder.itemLayout.setBackgroundDrawable(CommonHelper
					.createStateDrawable(itemNormalColor, itemclickColor));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clears the recycled row's old avatar before the new one loads.
		holder.iconImage.setImageBitmap(null);
		final VisitorEntity entity = getVisitor(position);

		if (entity != null) {
			holder.lastLoginTime.setVisibility(View.GONE);
			// The selfie-verified badge shows only when avatar_verify is exactly "1".
			if (!(entity.getAvatar_verify().equals(""))
					&& entity.getAvatar_verify().equals("1") ) { // 是否有自拍认证
				holder.selfPhotoPoint.setVisibility(View.VISIBLE);
				holder.selfPhotoPoint.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else {
				holder.selfPhotoPoint.setVisibility(View.GONE);
			}

			if (!ConstellationUtils.isBlank(entity.getAvatar())) {
				ImageLoader.getInstance().displayImage(entity.getAvatar(),
						holder.iconImage, avatarOptions);
			} else {
				// Cancelling the pending load keeps an earlier request for this recycled ImageView
				// from filling it with another visitor's avatar.
				ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
				holder.iconImage
						.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			if (!ConstellationUtils.isBlank(entity.getNickname())) {
				holder.nameText.setText(entity.getNickname());
			} else {
				holder.nameText.setText("");
			}
			if(!ConstellationUtils.isBlank(entity.getVisit_time())){
				holder.signText.setText(entity.getVisit_time());
			} else {
				holder.signText.setText("");
			}
			AppLogs.logWarnWithTag("", entity.getNickname()  + ""+entity.getVip_level());
			// The badge shows only when the level is non-blank, the map has that level and its
			// image path is non-blank. For example, level "2" with an entry holding an image path
			// gives a visible badge and a red name. Any miss hides the badge and resets the name
			// to black.
			if (!ConstellationUtils.isBlank(entity.getVip_level()) && !entity.getVip_level().equals("") && vipImages != null && vipImages.get(entity.getVip_level()) != null && !ConstellationUtils.isBlank(vipImages.get(entity.getVip_level()).getImg_list())) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						vipImages.get(entity.getVip_level()).getImg_list(),
						holder.vipIcon, vipOptions);
				holder.nameText.setTextColor(Color.RED);
			} else {
				holder.vipIcon.setImageBitmap(null);
				holder.vipIcon.setVisibility(View.GONE);
				holder.nameText.setTextColor(Color.BLACK);
			}

			if (!ConstellationUtils.isBlank(entity.getAge())) {
				holder.ageText.setText(entity.getAge());
			} else {
				holder.ageText.setText("");
			}
			// A blank gender removes the icon, "1" shows the male icon and "2" the female one.
			if (ConstellationUtils.isBlank(entity.getGender()) || entity.getGender().equals("")) {
				holder.sexLayout.setBackgroundDrawable(null);
			} else {
				if (entity.getGender().equals("1")) {
					holder.sexLayout
							.setBackgroundResource(R.drawable.ms_male_icon_small);
				} else if (entity.getGender().equals("2")) {
					holder.sexLayout
							.setBackgroundResource(R.drawable.ms_female_icon_small);
				}
			}
		}

		if (!ConstellationUtils.isBlank(entity.getSignsound())) {
			holder.signSoundLayout.setVisibility(View.VISIBLE);
			String duration = entity.getDuration();

			ViewGroup.LayoutParams lp = holder.signSoundLayout.getLayoutParams();

			int width;
			// Durations of fewer than three characters use the normal width. For example, "15"
			// gets the normal width and "120" the expanded one, and a null duration also gets the
			// normal width.
			if (duration == null || duration.length() < 3) {
				width = context.getResources().getDimensionPixelSize(
						R.dimen.list_view_sound_sign_layout_width);
			} else {
				width = context.getResources().getDimensionPixelSize(
						R.dimen.list_view_sound_sign_layout_expand_width);
			}

			lp.width = width;
			holder.signSoundLayout.setLayoutParams(lp);

			if (!ConstellationUtils.isBlank(entity.getDuration())) {
				holder.signSoundText.setVisibility(View.VISIBLE);
				// The duration text goes into the format_audio_sign_text string resource.
				holder.signSoundText.setText(context.getString(
						R.string.format_audio_sign_text, duration));
			} else {
				holder.signSoundText.setVisibility(View.GONE);
			}
		} else {
			holder.signSoundLayout.setVisibility(View.GONE);
		}

		if (selectedPosition != -1) {
			if (selectedPosition == position) {
				if (playing) {
					holder.signSoundIcon.setVisibility(View.GONE);
					holder.signSoundAnim.setVisibility(View.VISIBLE);
					// The animation is fetched from resources on each bind, set to loop, and
					// started on the playing row only.
					AnimationDrawable anim = (AnimationDrawable) ApplicationBase.instance
							.getResources().getDrawable(
									R.drawable.list_signsound_play);
					anim.setOneShot(false);
					holder.signSoundAnim.setBackgroundDrawable(anim);
					anim.start();
				} else {
					holder.signSoundIcon.setVisibility(View.VISIBLE);// 未播放语音
					holder.signSoundAnim.setVisibility(View.GONE);// 播放动画
				}

			} else {
				holder.signSoundIcon.setVisibility(View.VISIBLE);// 未播放语音
				holder.signSoundAnim.setVisibility(View.GONE);// 播放动画
			}
		}

		// A fresh listener is attached on every bind, so it captures this bind's holder, entity
		// and position rather than those of a row previously shown in this view.
		holder.signSoundLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case  R.id.rl_user_signsound:

							// Code 101 is sent when this row's animation is visible, meaning it is
							// currently shown as playing, and 100 otherwise. The caller decides
							// what each code does.
							if (holder.signSoundAnim.getVisibility() == View.VISIBLE) {
                                listener.onResultWithArgs(101, entity, position, type);
							} else {
                                listener.onResultWithArgs(100, entity, position, type);
							}

							break;
						}
					}
				});

		return convertView;
	}

}
