/*
 * Binds a list of blog posts into rows that show the author, counters, a video preview and up to a
 * few inline comments. The hosting context must be a MyBlogActivity, because its busy dialog is
 * shown before unlock or share tasks start. getView reuses each row's ViewHolder and wires every
 * click to either a numbered ResultListener call, a CommentControl.open call, or a background
 * task. onResult takes the task results, updates the matching entry in blogs, and redraws with
 * notifyDataSetChanged.
 */
package com.evnelix.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.circle.ImageDisplayer;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ActivityLauncher;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.dynamic.async.CommentTask;
import com.evnelix.dynamic.async.UnlockVideoTask;
import com.evnelix.dynamic.circle.AppNoScrollerListView;
import com.evnelix.dynamic.circle.CommentControl;
import com.evnelix.dynamic.circle.CommentListAdapter;
import com.evnelix.dynamic.circle.MultiImageView;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.entity.CommentsInfo;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.more.entity.Recharge;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.ranking.views.activitys.PlayVideoActiviy;
import com.evnelix.user.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态adapter
 */
public final class BlogListAdapter2 extends BaseAdapter implements  TaskCallback {

	/**
	 * Null until setCommentControl is called; comment clicks before then do nothing.
	 */
	private CommentControl	commentControl;
	/**
	 * Shares the list the caller passed in, so changes the caller makes to it show up on the next
	 * notifyDataSetChanged.
	 */
	private List<BlogEntity>	blogs = new ArrayList<BlogEntity>();
	private Context	context;
	/**
	 * Avatar options: cached in memory and on disc, with corners rounded by a 7dp radius converted
	 * to pixels.
	 */
	private DisplayImageOptions roundedOptions = null;
	private DisplayImageOptions videoPhotoOptions = null;//视频预览缩略图
	private MyBlogActivity activity;
	/**
	 * Receives the row actions by code: 100 avatar, 101 gift, 103 "more comments" footer, 104
	 * delete. It is also passed on to CommentControl.open.
	 */
	private ResultListener callback;

	public BlogListAdapter2(Context context, List<BlogEntity> blogEntities, ResultListener back) {
		this.blogs = blogEntities;
		this.context = context;
		this.callback = back;
		new ResponseParser().parseVipImages();

		videoPhotoOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		roundedOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F))).build();


		// The constructor fails with a ClassCastException unless context is a MyBlogActivity.
		activity = (MyBlogActivity) context;
	}




	/**
	 * Call this before the user can tap a comment; the comment listeners only check for null when
	 * they fire.
	 */
	public final void setCommentControl(CommentControl mCirclePublicCommentContral) {
		this.commentControl = mCirclePublicCommentContral;
	}

	public final int getCount() {
		return this.blogs.size();
	}

	public final Object getItem(int position) {
		return this.blogs.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every part of a recycled row, so each branch below must set or reset what it
	 * touches. Otherwise values from the previous post would show through.
	 */
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {

			holder = new ViewHolder();

			// Inflated without a parent; the new row's ViewHolder is stored as its tag for reuse.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_myblog_item, null);

			holder.multiImageView = (MultiImageView) convertView.findViewById(R.id.dynamic_multiImagView);
			holder.avatar = ((ImageView) convertView.findViewById(R.id.iv_icon_image));
			holder.userName = ((TextView) convertView.findViewById(R.id.user_name));
			holder.photoPoint = ((ImageView) convertView.findViewById(R.id.yourself_photo_point));
			holder.vipIcon = ((ImageView) convertView.findViewById(R.id.user_vip));
			holder.sexLayout = ((RelativeLayout) convertView.findViewById(R.id.ll_user_sex));
			holder.age = ((TextView) convertView.findViewById(R.id.tv_user_age));
			holder.lastLoginTime = ((TextView) convertView.findViewById(R.id.tv_last_logintime));

			holder.comments = ((TextView) convertView.findViewById(R.id.tv_comments));
			holder.deleteButton = ((TextView) convertView.findViewById(R.id.tv_delete));
			holder.viewCount = (TextView) convertView.findViewById(R.id.img_blog_try);
			holder.gifts = ((TextView) convertView.findViewById(R.id.tv_blog_gift));
			holder.sendGiftLayout = (RelativeLayout) convertView.findViewById(R.id.layout_blog_send_gift);
			holder.shareNum = (TextView) convertView.findViewById(R.id.layout_blog_share_num);
			holder.shareLayout = ((RelativeLayout) convertView.findViewById(R.id.layout_blog_share));
			holder.commentLayout = ((RelativeLayout) convertView.findViewById(R.id.layout_blog_comment));
			holder.dynamicComment = ((LinearLayout) convertView.findViewById(R.id.layout_dynamic_comment));

			holder.commentFooter = (LinearLayout) convertView.findViewById(R.id.layout_dynamic_comment_footview);
			holder.commentList = ((AppNoScrollerListView) convertView.findViewById(R.id.dynamic_commentList));
			// Each row owns its own CommentListAdapter, which is refilled with the current post's
			// comments on every bind.
			holder.commentAdapter = new CommentListAdapter(this.context);

			holder.commentList.setAdapter(holder.commentAdapter);

			holder.videoImage = ((ImageView) convertView.findViewById(R.id.video_image));
			holder.videoMark = ((TextView) convertView.findViewById(R.id.video_mark));


			holder.videoPlayButton = ((ImageButton) convertView.findViewById(R.id.video_play_btn));
			holder.videoDesc = ((TextView) convertView.findViewById(R.id.rl_user_video_desc));
			holder.viewCount = (TextView) convertView.findViewById(R.id.img_blog_try);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Clears the old bitmap so a recycled row does not show the previous author while the new
		// avatar loads.
		holder.avatar.setImageBitmap(null);

		final BlogEntity item = (BlogEntity) getItem(position);

		if (item != null) {
			// The comment block is shown only when the comment list exists and is either non-empty
			// or has a comment count that parses to something other than zero.
			if ((item.getComment_list() != null) && (((item.getComment_list().size() != 0) || (ConstellationUtils.parseIntegerOrMinusOne(item.getComments()).intValue() != 0)))) {
				holder.dynamicComment.setVisibility(View.VISIBLE);
				holder.commentAdapter.setComments(item.getComment_list());
				// The listener is replaced on every bind, so it captures this row's item and
				// position. commentPosition indexes the post's comment list, and open gets mode 1
				// with that comment's author as the reply target.
				holder.commentAdapter.setItemClickListener(new CommentListAdapter.OnCommentClickListener() {
					public void onItemClick(int commentPosition) {
						CommentsInfo commentItem = item.getComment_list().get(Integer.valueOf(commentPosition).intValue());
						if ((commentItem != null) && (commentControl != null)) {
							UserInfo user = new UserInfo();
							user.setUserid(commentItem.getUserid());
							user.setNickname(commentItem.getNickname());
							commentControl.open(callback, item, position, 1, ApplicationBase.userInfo, user, Integer.valueOf(commentPosition).intValue());
						}
					}
				});
				holder.commentAdapter.notifyDataSetChanged();
				holder.commentList.setVisibility(View.VISIBLE);
				holder.commentList.setOnItemClickListener(null);
				holder.commentList.setOnItemLongClickListener(null);
				// The footer is hidden when the count is at most 3 and the list is non-empty or
				// the count is at most 0. Count "5" shows the footer. Count "2" with an empty list
				// also shows it. Count "2" with two entries hides it.
				if ((ConstellationUtils.parseIntegerOrMinusOne(item.getComments()).intValue() <= 3) && ((item.getComment_list().size() != 0) || (ConstellationUtils.parseIntegerOrMinusOne(item.getComments()).intValue() <= 0))) {
					holder.commentFooter.setVisibility(View.GONE);
				} else {
					holder.commentFooter.setVisibility(View.VISIBLE);
					holder.commentFooter.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (callback != null)
								callback.onResultWithArgs(103, item, Integer.valueOf(position), Integer.valueOf(0));
						}
					});
				}
			} else {
				holder.dynamicComment.setVisibility(View.GONE);
			}

			// Reset before the ownership checks, since only some statuses set the mark again.
			holder.videoMark.setVisibility(View.GONE);
			holder.videoMark.setText("");

			// A blank view value falls back to a zero-views label.
			holder.viewCount.setText(ConstellationUtils.isBlank(item.getView()) ? "观看0次" : item.getView());


			//我的动态
			if (item.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				if ((item.getVideo_status().equals("0")) || (item.getVideo_status().equals("2"))) {
					holder.videoMark.setVisibility(View.VISIBLE);
					holder.videoMark.setText(item.getStatus_desc());
				}
			} else {
				holder.deleteButton.setVisibility(View.GONE);

				if (item.getVideo_status().equals("3")) {
					holder.videoMark.setVisibility(View.VISIBLE);
					holder.videoMark.setText(item.getStatus_desc());
				}
			}

			if (!ConstellationUtils.isBlank(item.getAvatar()))
				ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatar, roundedOptions);
			else {
				holder.avatar.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			if (!ConstellationUtils.isBlank(item.getNickname()))
				holder.userName.setText(item.getNickname());
			else {
				holder.userName.setText("");
			}

			holder.shareNum.setText(ConstellationUtils.isBlank(item.getPraise()) ? "0" : item.getPraise());

			// setCompoundDrawables draws nothing without bounds, so each icon is sized to 16dp
			// square first. is_praise "1" selects the highlighted icon.
			if ((!ConstellationUtils.isBlank(item.getIs_praise())) && (item.getIs_praise().equals("1"))) {
				Drawable imgNuemp = context.getResources().getDrawable(
						R.drawable.dynamic_share_icon_h);
				imgNuemp.setBounds(0, 0, DisplayUtils.dpToPx(context, 16.0F), DisplayUtils.dpToPx(context, 16.0F));
				holder.shareNum.setCompoundDrawables(imgNuemp, null, null, null);
				holder.shareNum.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 8.0F));
			} else {
				Drawable imgNuemp2 = context.getResources().getDrawable(
						R.drawable.ms_dynamic_share_icon_n);
				imgNuemp2.setBounds(0, 0, DisplayUtils.dpToPx(context, 16.0F), DisplayUtils.dpToPx(context, 16.0F));
				holder.shareNum.setCompoundDrawables(imgNuemp2, null, null, null);
				holder.shareNum.setCompoundDrawablePadding(DisplayUtils. dpToPx(context, 8.0F));
			}

			holder.videoImage.setImageBitmap(null);
			// The tag records which post this row is showing, for the check in onLoadingComplete.
			holder.videoImage.setTag(item);
			if (!ConstellationUtils.isBlank(item.getVideo_photo()))
				ImageLoader.getInstance().loadImage(item.getVideo_photo(), this.videoPhotoOptions, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri,View view) {
					}

					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					}

					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// Drops the bitmap when the row now shows a different post; otherwise a
						// late load would paint the wrong preview.
						if (holder.videoImage.getTag() != item)
							return;
						// Status "3" previews are shown blurred with radius 10.
						if (item.getVideo_status().equals("3"))
							holder.videoImage.setImageBitmap(net.qiujuer.genius.blur.StackBlur.blur(loadedImage, 10, false));
						else {
							holder.videoImage.setImageBitmap(loadedImage);
						}
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			else {
				holder.videoImage.setImageBitmap(null);
			}
			holder.videoDesc.setText(item.getVideo_desc());
			holder.videoPlayButton.setVisibility(View.VISIBLE);
			holder.videoImage.setVisibility(View.VISIBLE);

			// Parsed when the row is bound, so the click uses the video URL as it was at that
			// time.
			final Uri uri = Uri.parse(item.getVideo());
			final String id = item.getId();
			holder.videoPlayButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					// For another user's post with status "3", the busy dialog shows and
					// UnlockVideoTask runs with the post id and the row position as a string.
					// Every other case opens PlayVideoActiviy with the preview and video URLs.
					if (!item.getUserid().equals(ApplicationBase.loginInfo.getUserid())) {
						 if (item.getVideo_status().equals("3"))
              			{
						    activity.showIndexDialog(0);
                        	new UnlockVideoTask(BlogListAdapter2.this).execute(new String[] { item.getId(), position+"" });
                        }
                        else {
                        	context.startActivity(new Intent(context, PlayVideoActiviy.class).
                        						putExtra("from", "PrivateVideosListAdapter").
                        						putExtra("preUrl", item.getVideo_photo()).
                        						putExtra("file_path", uri.toString()));
                        }
					} else {
						context.startActivity(new Intent(context, PlayVideoActiviy.class).
                				putExtra("from", "PrivateVideosListAdapter").
                				putExtra("preUrl", item.getVideo_photo()).
                				putExtra("file_path", uri.toString()));
					}
				}
			});


			// A blank or "0" count shows the plain action label instead of a number; the gift
			// label below works the same way.
			if ((ConstellationUtils.isBlank(item.getComments())) || (item.getComments().equals("0")))
				holder.comments.setText("评论");
			else {
				holder.comments.setText(item.getComments());
			}
			if ((ConstellationUtils.isBlank(item.getGifts())) || (item.getGifts().equals("0")))
				holder.gifts.setText("送礼");
			else {
				holder.gifts.setText(item.getGifts());
			}
			// Gender "1" and "2" set an icon, and blank or "3" clears it. Any other value leaves
			// whatever background the recycled row had.
			if ((ConstellationUtils.isBlank(item.getGender())) || (item.getGender().equals("3"))) {
				holder.sexLayout.setBackgroundDrawable(null);
			} else if (item.getGender().equals("1"))
				((RelativeLayout) holder.sexLayout).setBackgroundResource(R.drawable.ms_male_icon_small);
			else if (item.getGender().equals("2")) {
				((RelativeLayout) holder.sexLayout).setBackgroundResource(R.drawable.ms_female_icon_small);
			}

			if (!ConstellationUtils.isBlank(item.getAge()))
				holder.age.setText(item.getAge());
			else {
				holder.age.setText("");
			}

			if (!ConstellationUtils.isBlank(item.getDateline()))
				holder.lastLoginTime.setText(item.getDateline());
			else {
				holder.lastLoginTime.setText("");
			}

			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onResultWithArgs(100, item, Integer.valueOf(position), Integer.valueOf(0));
				}
			});

			holder.sendGiftLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					callback.onResultWithArgs(101, item, Integer.valueOf(position), Integer.valueOf(0));
				}
			});
			
			
			// Shows the busy dialog, then starts CommentTask with the post id and the row position
			// as a string.
			holder.shareLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					activity.showIndexDialog(0);
					new CommentTask(BlogListAdapter2.this).execute(new String[]{item.getId(), position+""});
				}
			});

			// Opens the comment editor in mode 0, with the post's author as the target and comment
			// index 0.
			holder.commentLayout.setOnClickListener(new View.OnClickListener()	{
				public void onClick(View v) {
					if (commentControl != null) {
						UserInfo reuser = new UserInfo();
						reuser.setUserid(item.getUserid());
						reuser.setNickname(item.getNickname());
						commentControl.open(callback, item, position, 0, ApplicationBase.userInfo, reuser, 0);
					}
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.onResultWithArgs(104, item, Integer.valueOf(position), Integer.valueOf(0));
				}
			});

		}
		return convertView;
	}

	/**
	 * Holds the views of one inflated row so findViewById runs only once per row.
	 */
	public final class ViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView deleteButton;
		public TextView viewCount;
		public ImageView photoPoint;
		public ImageView vipIcon;
		public RelativeLayout sexLayout;
		public TextView age;
		public TextView lastLoginTime;
		public TextView comments;
		public TextView gifts;
		public TextView shareNum;
		public RelativeLayout sendGiftLayout;
		public RelativeLayout shareLayout;
		public RelativeLayout commentLayout;
		public LinearLayout dynamicComment;
		private CommentListAdapter commentAdapter;
		private LinearLayout commentFooter;
		private AppNoScrollerListView commentList; 
		private ImageView videoImage;
		private TextView videoMark;
		private TextView videoDesc;
		private ImageButton videoPlayButton;     
		public MultiImageView multiImageView;            

		public ViewHolder() {
		}
	}

	/**
	 * 视频解锁与点赞任务的回调
	 */
	@Override
	public void onResult(int taskID, Map<String, Object> map) {

		// Task 1: result 0 sets video_status to "1", so the row leaves every status-"3" path (no
		// blur, no unlock). Result 502 opens the pay dialog from the recharge and pay-mode data.
		// Any other result shows an alert with the returned content.
		if (taskID == 1) {
			activity.showIndexDialog(1);
			// The map must hold "result" and "mPosition" as Integer values, and mPosition must
			// still be a valid index into blogs.
			int result = ((Integer)map.get("result")).intValue();
			int mPosition = ((Integer)map.get("mPosition")).intValue();
			
			if (result == 0) {
				this.blogs.get(mPosition).setVideo_status("1");
				notifyDataSetChanged();
			} else if (result == 502) {
				final String rechargeData = (String)map.get("data");
				final String skipurl = (String)map.get("skipurl");
				final String titledesc = (String)map.get("titledesc");
				final String url = (String)map.get("url");
				final String pay_modes = (String)map.get("pay_modes");


				new ResponseParser();
				List<Recharge> charges = ResponseParser.parseRechargeList(rechargeData);

				List<String> pays = ResponseParser.splitPayWays(pay_modes);

				ActivityLauncher.openPayDialog(skipurl, titledesc, url, (Serializable)charges, (Serializable)pays);
			} else {
				String s = ((String)map.get("content"));
				ActivityLauncher.showAlertDialogWithUrl(ApplicationBase.instance, "提示", "去充值", "", s, "BlogMyListAdapter", "");
			}
		}else if (taskID == 2) {
			// Task 2: result 0 adds one to the praise count and marks the post as praised; "7"
			// becomes "8". Any other result shows the returned content in a toast. Other task ids
			// are ignored.
			activity.showIndexDialog(1);
			int result = ((Integer)map.get("result")).intValue();
			int mPosition = ((Integer)map.get("mPosition")).intValue();
			if (result == 0) {
				this.blogs.get(mPosition).setPraise((ConstellationUtils.safeParseInt(blogs.get(mPosition).getPraise()) + 1)+"");
				this.blogs.get(mPosition).setIs_praise("1");
				notifyDataSetChanged();
			} else {
				String s = (String)map.get("content");
				Toast.makeText(context,s, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
