/*
 * Renders a blog's comment list from its own copy of the given comments; setData replaces that
 * copy and redraws. Each row shows the commenter, an optional verified icon and VIP level icon,
 * and the time and text. A reply is shown as a clickable "@nickname:" span. Taps go to the
 * ResultListener with code 0 for the row, 1 for the avatar and 3 for delete. The delete button
 * shows when the comment is the viewer's own or the viewer owns the blog.
 */
package com.evnelix.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.TextViewContextListener;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;

import java.util.LinkedList;
import java.util.Map;

public final class CommentsListAdapter extends BaseAdapter
{
    private Context	context;
	private LinkedList<CommentsInfo> comments = new LinkedList<CommentsInfo>();

	private String blogUserId;
	private String currentUserId;
	private DisplayImageOptions avatarOptions = null;
	private DisplayImageOptions plainOptions = null;
	private Map<String, VipImage> vipImages = null;

	private ResultListener callback;

	/**
	 * Copies data_temp into a new list, so later changes to the caller's list have no effect until
	 * setData.
	 */
	public CommentsListAdapter(Context context, String blog_userid, LinkedList<CommentsInfo> data_temp, ResultListener back)	{
		this.context = context;
		blogUserId = blog_userid;
		// The viewer id is read from preferences once, here; a change later is not seen by this
		// adapter.
		currentUserId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		comments = new LinkedList<CommentsInfo>();
		if (data_temp != null) comments.addAll(data_temp);

		callback = back;
		avatarOptions = new DisplayImageOptions.Builder()	
		.showImageOnLoading(R.drawable.ms_common_def_header_square)	
		.showImageOnFail(R.drawable.ms_common_def_header_square)
		.cacheInMemory(true)	
		.cacheOnDisc(true)		
		.displayer(new ImageDisplayer())
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F)))
		.build();

		plainOptions = new DisplayImageOptions.Builder()	
		.cacheInMemory(true)	
		.cacheOnDisc(true)			
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// Loaded once and looked up by each comment's vip_level when a row is bound.
		vipImages = new ResponseParser().parseVipImages();
	}

	/**
	 * Empties the current list, then copies newData in. Passing null or an empty list therefore
	 * leaves zero comments; five comments followed by setData(null) gives a count of 0. Always
	 * redraws.
	 */
	public final void setData(LinkedList<CommentsInfo> newData) {
		if (comments == null){
			comments = new LinkedList<CommentsInfo>();
		}else if (this.comments.size() > 0) {
			this.comments.clear();
		}
		if (newData != null){
			if (newData.size() > 0) {
				this.comments.addAll(newData);
			} else {
				this.comments.clear();
			}
		}

		notifyDataSetChanged();
	}

	public int getCount() {
		return this.comments.size();
	}

	public Object getItem(int position) {
		return getComment(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View v, final ViewGroup parent) {
		final ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(this.context).inflate(R.layout.layout_comments_list_item, null);
			holder.commentLayout = ((RelativeLayout)v.findViewById(R.id.comments_ll));
			holder.head = ((ImageView)v.findViewById(R.id.comments_head));
			holder.name = ((TextView)v.findViewById(R.id.comments_name));	
			holder.authIcon = ((ImageView)v.findViewById(R.id.comments_auth));	
			holder.levelIcon = ((ImageView)v.findViewById(R.id.comments_level));
			holder.time = ((TextView)v.findViewById(R.id.comments_time));
			holder.deleteButton = ((TextView)v.findViewById(R.id.comments_del));
			holder.content = ((TextView)v.findViewById(R.id.comments_content));

			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}
		final CommentsInfo item = getComment(pos);
		if (item != null) {
			if (!ConstellationUtils.isBlank(item.getAvatar())) {
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.head, this.avatarOptions);
			}else{
				// Cancels any load still pending from the recycled row, so it cannot overwrite the
				// default avatar set below.
				ImageLoader.getInstance().cancelDisplayTask(holder.head);
				holder.head.setImageDrawable(null);
				holder.head.setBackgroundResource(R.drawable.ms_common_def_header_square);	
			}

			holder.commentLayout.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(callback != null)
					callback.onResult(0, item);
				}
			});
			
			holder.head.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(callback != null)
					callback.onResult(1, item);
				}
			});
			
			holder.name.setText(item.getNickname());
			if(item.getAvatar_verify().equals("1")){
				holder.authIcon.setVisibility(View.VISIBLE);
				holder.authIcon.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			}else{
				holder.authIcon.setVisibility(View.GONE);
			}

			// The level icon shows only for a non-blank, non-"0" level that has an entry with a
			// non-blank image URL. Otherwise the icon hides and the name uses the plain comment
			// color instead of red.
			if ((ConstellationUtils.isBlank(item.getVip_level()))
					|| (item.getVip_level().equals("0"))
					|| (vipImages == null)
					|| (vipImages.get(item.vip_level) == null)
					|| (!ConstellationUtils.isNotBlank(vipImages.get(item.vip_level).getImg_list()))){

				holder.levelIcon.setVisibility(View.GONE);
				holder.name.setTextColor(ResourceUtils.getColor2(R.color.comment_special_color));
			} else {
				holder.levelIcon.setVisibility(View.VISIBLE);
				holder.name.setTextColor(Color.RED);
				ImageLoader.getInstance().displayImage(vipImages.get(item.vip_level).getImg_list(), holder.levelIcon, this.plainOptions);
			}

			holder.time.setText(item.dateline);

			// Hidden only when the comment is not by the viewer and the viewer is not the blog
			// owner. With viewer "42", blog owner "42" and commenter "7", the second test is
			// false, so the button shows.
			if (((!ConstellationUtils.isNotBlank(item.userid))	|| (!item.userid

							.equals(this.currentUserId))) &&

							((!ConstellationUtils.isNotBlank(this.currentUserId))
									|| (!ConstellationUtils.isNotBlank(this.blogUserId))
									|| (!this.currentUserId.equals(this.blogUserId)))){

				holder.deleteButton.setVisibility(View.GONE);
			}
			else {
				holder.deleteButton.setVisibility(View.VISIBLE);

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if(callback != null)
						callback.onResult(3, item);
					}
				});
			}

			// The reply form needs both the reply-to id and nickname; setText resets the text
			// before the appends.
			if ((ConstellationUtils.isNotBlank(item.replyto_userid)) 
					&& (ConstellationUtils.isNotBlank(item.replyto_nickname))){

				holder.content.setText("回复");

				SpannableString replySpan = new SpannableString("@" + item.replyto_nickname + ":");
				TextViewContextListener.ReplyClickSpan clickSpan = new TextViewContextListener.ReplyClickSpan(callback, item);
				// The span stops one character short, so for nickname "ab" the text "@ab:" has
				// length 4 and only "@ab" is clickable.
				replySpan.setSpan(clickSpan, 0, -1 + replySpan.length(), 33);
				holder.content.append(replySpan);
				holder.content.append(item.content);
				// Taps on clickable spans inside a TextView only work once a LinkMovementMethod is
				// installed.
				holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				holder.content.setText(item.content);
			}

		}
		return v;
	}

	/**
	 * Throws for a position outside the list; LinkedList.get walks the list from the nearer end.
	 */
	private CommentsInfo getComment(int position) {
		return (CommentsInfo)this.comments.get(position);
	}

	public final class ViewHolder
	{
		public RelativeLayout commentLayout;
		public ImageView head;
		public TextView name;
		public ImageView authIcon;
		public ImageView levelIcon;
		public TextView time;
		public TextView deleteButton;
		public TextView content;

		public ViewHolder()	{
		}
	}
}
