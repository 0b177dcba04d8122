/*
 * Shows a ranked list of partners, one row each, ordered by list position. setPartners swaps the
 * list and appendPartners adds to it; both call notifyDataSetChanged so the list redraws. getView
 * fills a reused row through PartnerViewHolder with a rank number coloured by position, the avatar
 * and medal images, name, age, gender icon, intimacy value, description and an optional lift icon.
 */
package com.evnelix.more.adapter;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.more.entity.MyPartner;

import java.util.ArrayList;
import java.util.List;

public final class MyPartnerAdapter extends BaseAdapter {
	
	/**
	 * Rounded avatar options, 7dp corner radius.
	 */
	private DisplayImageOptions avatarOptions = null;	
	/**
	 * Options for the medal image, without rounding.
	 */
	private DisplayImageOptions medalOptions = null;
	/**
	 * Starts as an empty list, so getCount is 0 until setPartners or appendPartners gives it data.
	 */
	private List<MyPartner> partners = new ArrayList<MyPartner>();
	private Context context;
	
	public MyPartnerAdapter(Context context) {
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ms_common_def_header_square)
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(
				new RoundedBitmapDisplayer(DisplayUtils.dpToPx(
						ApplicationBase.instance, 7))).build();
		medalOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ms_common_def_header_square)
        .showImageOnFail(R.drawable.ms_common_def_header_square)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY).build();
		this.context = context;
	}
	
	public List<MyPartner> getPartners() {
		return partners;
	}
	
	public void setPartners(List<MyPartner> newData) {
		// Replaces the reference without copying, so later appendPartners calls add to the
		// caller's list.
		this.partners = newData;
		notifyDataSetChanged();
	}
	
	public void appendPartners(List<MyPartner> newData) {
		// Adds to whichever list is current, which is the caller's own list after a setPartners
		// call.
		this.partners.addAll(newData);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return partners.size();
	}

	@Override
	public Object getItem(int position) {
		return partners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PartnerViewHolder holder = null;
		if(convertView == null) {
			holder = new PartnerViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_partner_list, null);
			holder.headImage = (ImageView) convertView
					.findViewById(R.id.iv_head_image);
			holder.orderText = (TextView) convertView
					.findViewById(R.id.iv_order_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.ageText = (TextView) convertView
					.findViewById(R.id.tv_user_age);
			holder.intimacyText = (TextView) convertView
					.findViewById(R.id.tv_intimacy_text);
			holder.liftIcon = (ImageView) convertView.findViewById(R.id.iv_lift);
			holder.infoText = (TextView) convertView.findViewById(R.id.tv_info_text);
			holder.medalImage = (ImageView) convertView.findViewById(R.id.iv_medal_image);
			holder.sexLayout = (RelativeLayout) convertView.findViewById(R.id.ll_user_sex);
			convertView.setTag(holder);
		}else {
			holder = (PartnerViewHolder) convertView.getTag();
		}
		MyPartner info = partners.get(position);
		holder.nameText.setText(info.getNickname());
		// The rank is the position plus one, so position 0 shows "1".
		holder.orderText.setText((position+1)+"");
		// Positions 0 to 2 (ranks 1 to 3) get the orange background and all later rows get grey;
		// both branches set it, so reused rows never keep the wrong colour.
		if (position < 3) {
			holder.orderText.setBackgroundResource(R.drawable.ms_rankings_order_orange_bj);
		} else {
			holder.orderText.setBackgroundResource(R.drawable.ms_rankings_order_grey_bj);
		}
		holder.ageText.setText(info.getAge());
		// Only "1" gives the male icon; every other value, including "2", gives the female icon.
		if(info.getGender().equals("1")) {
			holder.sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
		}else {
			holder.sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
		}
		ImageLoader.getInstance().displayImage(info.getAvatar(), holder.headImage, avatarOptions);
		ImageLoader.getInstance().displayImage(info.getMedal_url(), holder.medalImage, medalOptions);
        // The intimacy value is shown between a label and a degree sign: a friendly value of "80"
        // shows as 亲密度:80℃.
        holder.intimacyText.setText("亲密度:"+info.getFriendly()+"℃");
        holder.infoText.setText(info.getDescribe());
        // With is_up "0" the lift icon is hidden and the description moves flush left; any other
        // value shows the icon and puts a 3dp gap before the text.
        if(info.getIs_up().equals("0")) {
        	holder.liftIcon.setVisibility(View.GONE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
        	// The margin is changed on the view's existing LayoutParams object.
        	params.leftMargin = 0;
        	
        }else {
        	holder.liftIcon.setVisibility(View.VISIBLE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.infoText.getLayoutParams();
        	params.leftMargin = DisplayUtils.dpToPx(context, 3.0F);
        }
		return convertView;
	}

	 public final class PartnerViewHolder {
		 public ImageView headImage;
		 public TextView orderText;
		 public TextView nameText;
		 public TextView ageText;
		 public TextView intimacyText;
		 public ImageView liftIcon;
		 public TextView infoText;
		 public ImageView medalImage;
		 public RelativeLayout sexLayout;
	 }
}
