/*
 * Binds a list of BlogEntity posts to rows inflated from layout_blog_item, recycling rows through
 * a ViewHolder kept in each row's tag. getView fills in name, age, date, comment and gift counts,
 * gender icon and avatar, loaded through Universal Image Loader with rounded corners. It shows
 * delete only on the logged-in user's own posts. Each tap on avatar, gift, share, comment, delete
 * or retry goes to the ResultListener with its own code, the entity and its position.
 */
package com.evnelix.dynamic.adapter;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.dynamic.entity.BlogEntity;

import java.util.ArrayList;
import java.util.List;

public final class BlogListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Replaced by the constructor's list, which is kept by reference, so the caller's changes to
	 * it are what this adapter shows.
	 */
	private List<BlogEntity> blogs = new ArrayList<BlogEntity>();
	ResultListener callback;
	private DisplayImageOptions displayOptions = null;

	public BlogListAdapter(Context context, List<BlogEntity> blogEntities, ResultListener callback)
	{
		this.blogs = blogEntities;
		this.context = context;
		this.callback = callback;
		// Built once and used for every avatar load: images are cached in memory and on disk,
		// scaled exactly to the view, and drawn with corners of 7 dp converted to pixels.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer( DisplayUtils.
                        dpToPx(ApplicationBase.instance,7.0F))).build();
	}

	@Override
	public final int getCount() {
		return this.blogs.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.blogs.get(position);
	}

	/**
	 * Ids equal positions, so an item's id changes when items before it are inserted or removed.
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the entry in place without notifying, so the row shows old content until the caller
	 * calls notifyDataSetChanged; a position outside the list throws IndexOutOfBoundsException.
	 */
	public final void setItem(int position,BlogEntity blogEntity) {
		this.blogs.set(position, blogEntity);
	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row is inflated and its children found once; a recycled row reuses the holder from
		// its tag and skips every findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_blog_item, null);
			holder.avatar = (ImageView)convertView.findViewById(R.id.iv_icon_image);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			holder.yourselfPhotoPoint = (ImageView)convertView.findViewById(R.id.yourself_photo_point);
			holder.vipBadge = (ImageView)convertView.findViewById(R.id.user_vip);
			holder.sexLayout = (RelativeLayout)convertView.findViewById(R.id.ll_user_sex);
			holder.ageText = (TextView)convertView.findViewById(R.id.tv_user_age);
			holder.lastLoginText = (TextView)convertView.findViewById(R.id.tv_last_logintime);
			holder.blogHead = (ImageView)convertView.findViewById(R.id.img_blog_head);
			holder.hotText = (TextView)convertView.findViewById(R.id.tv_blog_hot);
			holder.soundTimeText = (TextView)convertView.findViewById(R.id.tv_soundTime);
			holder.photoNumText = (TextView)convertView.findViewById(R.id.tv_photo_num);
			holder.commentsText = (TextView)convertView.findViewById(R.id.tv_comments);
			holder.deleteText = (TextView)convertView.findViewById(R.id.tv_delete);
			holder.tryText = (TextView)convertView.findViewById(R.id.img_blog_try);
			holder.giftsText = (TextView)convertView.findViewById(R.id.tv_blog_gift);
			
			holder.vipUser1 = (ImageView)convertView.findViewById(R.id.img_vip_user1);
			holder.vipUser2 = (ImageView)convertView.findViewById(R.id.img_vip_user2);
			holder.vipUser3 = (ImageView)convertView.findViewById(R.id.img_vip_user3);
			holder.hotLayout = (LinearLayout)convertView.findViewById(R.id.layout_blog_hot);
			holder.sendGiftLayout = (RelativeLayout)convertView.findViewById(R.id.layout_blog_send_gift);
			holder.shareLayout = (RelativeLayout)convertView.findViewById(R.id.layout_blog_share);
			holder.commentLayout = (RelativeLayout)convertView.findViewById(R.id.layout_blog_comment);
			holder.vip1Background = (FrameLayout)convertView.findViewById(R.id.layout_vip1_bg);
			holder.vip2Background = (RelativeLayout)convertView.findViewById(R.id.layout_vip2_bg);
			holder.vip3Background = (RelativeLayout)convertView.findViewById(R.id.layout_vip3_bg);
			holder.tryLayout = (RelativeLayout)convertView.findViewById(R.id.layout_blog_try);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Clears images left by the row's previous item so they do not show while the new avatar
		// loads.
		holder.avatar.setImageBitmap(null);
		holder.blogHead.setImageBitmap(null);
		holder.vipUser1.setImageBitmap(null);
		holder.vipUser2.setImageBitmap(null);
		holder.vipUser3.setImageBitmap(null);
		
		// For a null entity the row is returned with only its images cleared, keeping texts and
		// listeners from its previous item.
		final BlogEntity item = (BlogEntity)getItem(position);
		if(item != null){
			
			// Requires getUserid() to be non-null and ApplicationBase.loginInfo to be set.
			if(item.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
				holder.deleteText.setVisibility(View.VISIBLE);
			}
			else{
				holder.deleteText.setVisibility(View.GONE);
			}
			
			// Upload status 0 or 1 hides the retry area; any other value, e.g. 2, shows it.
			if(item.isUploadSuccess == 0 || item.isUploadSuccess == 1){
			
				holder.tryLayout.setVisibility(View.GONE);
			}
			else{
				holder.tryLayout.setVisibility(View.VISIBLE);
			}
			
			// A blank avatar URL skips loading and shows the default header as background behind
			// the cleared bitmap.
			if(!ConstellationUtils.isBlank(item.getAvatar())){
				ImageLoader.getInstance().displayImage(item.getAvatar(),holder.avatar,displayOptions);
			}
			else {
				holder.avatar.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}
			
			
			if(!ConstellationUtils.isBlank(item.getNickname())){
				holder.userName.setText(item.getNickname());
			}
			else{
				holder.userName.setText("");
			}
			
			// A blank count or "0" shows the fixed label instead: "12" displays 12, "0" displays
			// the label. Gifts below follow the same rule.
			if(!ConstellationUtils.isBlank(item.getComments()) && !item.getComments().equals("0")){
				holder.commentsText.setText(item.getComments());
			}else{
				holder.commentsText.setText("评论");
			}
			
			
			
			if(!ConstellationUtils.isBlank(item.getGifts()) && !item.getGifts().equals("0")){
				holder.giftsText.setText(item.getGifts());
			}else{
				holder.giftsText.setText("送礼");
			}
			// gender "1" is male, "2" female, "3" hidden
			if (!ConstellationUtils.isBlank(item.getGender()) &&
					!item.getGender().equals("3")) {
				if(item.getGender().equals("1")) {
					holder.sexLayout.setBackgroundResource(R.drawable.ms_male_icon_small);
				} else if(item.getGender().equals("2")) {
					holder.sexLayout.setBackgroundResource(R.drawable.ms_female_icon_small);
				}
			} else {
				holder.sexLayout.setBackgroundDrawable(null);
			}
			if (!ConstellationUtils.isBlank(item.getAge())) {
				holder.ageText.setText(item.getAge());
			} else {
				holder.ageText.setText("");
			}
			if (! ConstellationUtils.isBlank(item.getDateline())) {
				holder.lastLoginText.setText(item.getDateline());
			} else {
				holder.lastLoginText.setText("");
			}
			
			
			// Listeners are reset on every bind so a recycled row reports its current item and
			// position. The codes are 106 avatar, 101 gift, 102 share, 103 comment, 104 delete and
			// 105 retry, and the last argument is always 0.
			holder.avatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(106, item,position,0);
				}				
			});
			
			holder.sendGiftLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(101, item,position,0);
				}				
			});
			
			holder.shareLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(102, item,position,0);
				}				
			});
			
			holder.commentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(103, item,position,0);
				}				
			});
			
			holder.deleteText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(104, item,position,0);
				}				
			});
			
			
			holder.tryText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(105, item,position,0);
				}				
			});
		
		}
		
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row; stored as that row's tag so recycled rows
	 * skip the lookups.
	 */
	public final class ViewHolder
	{
		public ImageView avatar;
		public TextView userName;
		public ImageView yourselfPhotoPoint;
		public ImageView vipBadge;
		public RelativeLayout sexLayout;
		public TextView ageText;
		public TextView lastLoginText;
		public ImageView blogHead;
		public TextView hotText;
		public TextView soundTimeText;
		public TextView photoNumText;
		public TextView commentsText;
		public TextView giftsText;
		public TextView deleteText;
		public TextView tryText;
		public ImageView vipUser1;
		public ImageView vipUser2;
		public ImageView vipUser3;
		public LinearLayout hotLayout;
		public RelativeLayout sendGiftLayout;
		public RelativeLayout shareLayout;
		public RelativeLayout commentLayout;
		public FrameLayout vip1Background;
		public RelativeLayout vip2Background;
		public RelativeLayout vip3Background;
		public RelativeLayout tryLayout;
	}
}
