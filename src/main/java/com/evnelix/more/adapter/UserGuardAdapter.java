/*
 * Shows the guard users of a profile as a ranked list, where position 0 is the top guard. Rows
 * alternate between two background selectors. The avatar loads through ImageLoader, and a default
 * header is used when the URL is blank. The rank badge comes from the position: positions 0 to 2
 * get angel images, 3 to 9 get a grey badge with a number, and later rows get the number alone.
 * The list is kept by reference from the constructor and read on each getView.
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
import com.evnelix.R;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.user.model.UserGuardInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserGuardAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Avatar options that draw through ImageDisplayer and use the default header while loading and
	 * on failure.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ms_common_def_header)
	.showImageOnFail(R.drawable.ms_common_def_header)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new ImageDisplayer())
	.imageScaleType(ImageScaleType.EXACTLY).build();
	private List<UserGuardInfo> guards = new ArrayList<UserGuardInfo>();
	
	public UserGuardAdapter(Context context,List<UserGuardInfo> data) {
		this.context = context;
		// Kept by reference, not copied, so caller changes show after notifyDataSetChanged.
		this.guards = data;
	}

	@Override
	public int getCount() {
		return guards.size();
	}

	@Override
	public Object getItem(int position) {
		return getGuardAt(position);
	}

	private UserGuardInfo getGuardAt(int position) {
		return guards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardViewHolder holder = null;
		if(convertView == null) {
			holder = new GuardViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_user_guard, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.guard_item_id);
			holder.guardLayout = (RelativeLayout) convertView.findViewById(R.id.guard_layout);
			holder.headImage = (ImageView) convertView.findViewById(R.id.img_user_guard_head);
			holder.iconText = (TextView) convertView.findViewById(R.id.img_user_guard_icon);
			holder.friendlyText = (TextView) convertView.findViewById(R.id.tv_user_guard_du);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_guard_name);
			convertView.setTag(holder);
		}else {
			holder = (GuardViewHolder) convertView.getTag();
		}
		UserGuardInfo user = getGuardAt(position);
		if(user != null) {
			// Even positions use more_item_selector and odd ones use guard_item_selector, so
			// neighbouring rows alternate.
			if(position % 2 == 0) {
				holder.itemLayout.setBackgroundResource(R.drawable.more_item_selector);
			}else {
				holder.itemLayout.setBackgroundResource(R.drawable.guard_item_selector);
			}
			holder.friendlyText.setText(user.getFriendly());
			holder.nameText.setText(user.getNickname());
	        //更新图片
			if (!ConstellationUtils.isBlank(user.getAvatar())) {
	        	ImageLoader.getInstance().displayImage(user.getAvatar(), holder.headImage, avatarOptions);
			}else {
				// Cancels any load still pending for this reused view and clears its drawable so
				// the default background shows through.
				ImageLoader.getInstance().cancelDisplayTask(holder.headImage);
				holder.headImage.setImageDrawable(null);
				holder.headImage.setBackgroundResource(R.drawable.ms_common_def_header);
			}
			//天使排名
			if(position == 0) {
				// The first rank's image depends on is_angel: "1" gives the angel image and
				// anything else gives the "no" variant.
				if(user.getIs_angel().equals("1")){
					holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_one);
				}else {
					holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_one_no);
				}
				// The text is cleared because a reused row may still show a number from a lower
				// rank.
				holder.iconText.setText("");
			}else if(position == 1) {
				holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_two);
				holder.iconText.setText("");
			}else if(position == 2) {
				holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_three);
				holder.iconText.setText("");
			}else if(position < 10) {
				holder.iconText.setBackgroundResource(R.drawable.ms_details_angel_grey);//灰色底
				holder.iconText.setText((position+1)+"");
			}else {
				// Resource id 0 removes the background, so ranks 11 and beyond show only the
				// number.
				holder.iconText.setBackgroundResource(0);//边框没有了
				holder.iconText.setText((position+1)+"");
			} 
		}
		return convertView;
	}

   /**
    * Holds the lookups for one inflated row; it is stored as the row's tag. guardLayout is found
    * but never used in getView.
    */
   public final class GuardViewHolder {
	   LinearLayout itemLayout;
	   RelativeLayout guardLayout;
	   ImageView headImage;
	   TextView iconText;
	   TextView friendlyText;
	   TextView nameText;
   }
}
