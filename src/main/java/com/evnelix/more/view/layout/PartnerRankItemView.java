/*
 * Shows one ranking entry for a partner. The constructor inflates item_my_partner_list into this
 * view and looks up the child views once, and bind fills them from a MyPartner and its zero-based
 * index. The bound partner is kept in a field so that a row click can open UserInfoDetailActivity
 * with that partner's userid, so bind has to run before the row is clicked. Avatar and medal
 * images load through the shared ImageLoader with memory and disk caching, and the avatar is drawn
 * with rounded corners.
 */
package com.evnelix.more.view.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.MyPartner;
import com.evnelix.nearby.view.UserInfoDetailActivity;

public final class PartnerRankItemView extends LinearLayout {

	private RelativeLayout itemLayout;
	
	private ImageView avatarImage;
	private TextView orderText;
	
	private ImageView crownImage;
	private TextView nameText;
	
	private TextView ageText;
	
	private ImageView medalImage;
	private TextView intimacyText;
	private ImageView liftImage;
	private TextView infoText;
	private RelativeLayout genderLayout;
	
	private MyPartner partner;
	
	private DisplayImageOptions avatarOptions = null;
	private DisplayImageOptions medalOptions = null;
	
	public PartnerRankItemView(Context context) {
		super(context);
		
		// The 7dp corner radius is converted to pixels through the application instance; both
		// option sets show the same default square header while loading or on failure.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F)))
				.build();
		
		medalOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the params below decide how it fills this LinearLayout:
		// full width, with height wrapping its content.
		View view = inflater.inflate(R.layout.item_my_partner_list, null);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(view, para);
		
		itemLayout = (RelativeLayout)view.findViewById(R.id.item_layout2);
		avatarImage = (ImageView)view.findViewById(R.id.iv_head_image);
		orderText = (TextView)view.findViewById(R.id.iv_order_image);
		crownImage = (ImageView)view.findViewById(R.id.iv_crown_image);
		nameText = (TextView)view.findViewById(R.id.user_name);
		ageText = (TextView)view.findViewById(R.id.tv_user_age);
		intimacyText = (TextView)view.findViewById(R.id.tv_intimacy_text);
		liftImage = (ImageView)view.findViewById(R.id.iv_lift);
		infoText = (TextView)view.findViewById(R.id.tv_info_text);
		medalImage = (ImageView)view.findViewById(R.id.iv_medal_image);
		genderLayout = (RelativeLayout)view.findViewById(R.id.ll_user_sex);
		
		// Clicks on the inner item layout, not on this view itself, open the detail screen.
		itemLayout.setOnClickListener(itemClickListener);
	}
	
	public final void bind(MyPartner partner, int index){
		// A null partner leaves the views and the stored partner as they were.
		if(partner != null){
			this.partner = partner;
			nameText.setText(partner.getNickname());
			// The rank shown is one-based: index 0 displays 1 and index 3 displays 4.
			orderText.setText( (index + 1)+"");
			// The top three get the orange badge and a crown, with index 0, 1 and 2 mapped to
			// crown one, two and three; index 3 and above hide the crown and use the grey badge.
			// Both branches set visibility and background because bind may run again on this view
			// with another index.
			if(index < 3){
				orderText.setBackgroundResource(R.drawable.ms_rankings_order_orange_bj);
				crownImage.setVisibility(View.VISIBLE);
				if(index == 0)
					crownImage.setImageResource(R.drawable.ms_rankings_crown_one);
				if(index == 1)
					crownImage.setImageResource(R.drawable.ms_rankings_crown_two);
				if(index == 2)
					crownImage.setImageResource(R.drawable.ms_rankings_crown_three);
			}else{
				crownImage.setVisibility(View.GONE);
				orderText.setBackgroundResource(R.drawable.ms_rankings_order_grey_bj);
			}
			
			ageText.setText(partner.getAge());
			// Gender "1" picks the male icon; any other value picks the female icon.
			if(partner.getGender().equals("1")){
				genderLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
			}else{
				genderLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
			}
			
			ImageLoader.getInstance().displayImage(partner.getAvatar(), avatarImage, avatarOptions);
			ImageLoader.getInstance().displayImage(partner.getMedal_url(), medalImage, medalOptions);
			
			// The friendly value is wrapped in a label and a degree sign, so 36 becomes 亲密度:36℃.
			intimacyText.setText("亲密度:" + partner.getFriendly() + "℃");
			infoText.setText(partner.getDescribe());
			// Is_up "0" hides the lift icon and puts the info text flush left; any other value
			// shows the icon and offsets the text by 3dp. The existing layout params object is
			// changed in place.
			if(partner.getIs_up().equals("0")){
				liftImage.setVisibility(View.GONE);
				LinearLayout.LayoutParams param = (LayoutParams) infoText.getLayoutParams();
				param.leftMargin = 0;
			}else{
				liftImage.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams param = (LayoutParams) infoText.getLayoutParams();
				param.leftMargin = DisplayUtils.dpToPx(getContext(), 3.0F);
			}
		}
	}
	
	private OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Uses the partner stored by the last bind and sends its userid under the key userid.
			getContext().startActivity(new Intent(getContext(),UserInfoDetailActivity.class).putExtra("userid",partner.getUserid()));
		}
	};
}
