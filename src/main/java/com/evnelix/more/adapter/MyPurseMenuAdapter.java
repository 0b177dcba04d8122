/*
 * Shows the wallet menu entries, each with an icon, a title and a NEW badge. The badge is hidden
 * when the menu's id is in the comma-separated list saved in preferences under
 * "clickedMyWalletMenuIds", and also when reddot is "0". The menus list is public and getCount
 * reads it directly, so callers fill it in place.
 */
package com.evnelix.more.adapter;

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
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.more.entity.MyPurseMenu;

import java.util.ArrayList;
import java.util.List;

public final class MyPurseMenuAdapter extends BaseAdapter {
	public List<MyPurseMenu> menus = new ArrayList<MyPurseMenu>();
	/**
	 * No loading or fail images are set, so a row shows no icon until its image arrives.
	 */
	private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.EXACTLY).build();
    private Context context;
	
	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MyPurseMenuAdapter(Context context) {
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurseMenuViewHolder holder = null;
		if(convertView == null) {
			 holder = new PurseMenuViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.my_wallet_function_item, null);
			 holder.logoImage = (ImageView) convertView.findViewById(R.id.logoImageView);
			 holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
			 holder.newImage = (ImageView) convertView.findViewById(R.id.newImageView);
			 convertView.setTag(holder);
		}else {
			holder = (PurseMenuViewHolder) convertView.getTag();
		}
		MyPurseMenu menu = menus.get(position);
		//更新数据
		ImageLoader.getInstance().displayImage(menu
				.getImg(), holder.logoImage, iconOptions);
		holder.titleText.setText(menu.getName());
		// Read again on every bind, so an id saved to preferences takes effect the next time the
		// row is drawn.
		String clickedStrs = SharedPrefsHelper.getString(
				"clickedMyWalletMenuIds", "-8");
		// Commas are added at both ends so the check matches whole ids: stored "3,12" becomes
		// ",3,12," and id 2 looks for ",2,", which isn't found, while a plain search for "2" would
		// match inside "12".
		clickedStrs = "," + clickedStrs
				+ ",";
		if (clickedStrs.contains(","
				+ menu.getId() + ",")) {
			// 已点击过的菜单隐藏NEW图标
			holder.newImage.setVisibility(View.GONE);
		} else {
			// Only reddot "0" hides the badge on a menu that hasn't been clicked; any other value
			// shows it.
			if (menu.getReddot().equals("0")) {
				holder.newImage.setVisibility(View.GONE);
			} else {
				holder.newImage.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
    }
	
    public final class PurseMenuViewHolder {
   	 public ImageView logoImage;
   	 public  TextView titleText;
   	 public  ImageView newImage;
    }
}
