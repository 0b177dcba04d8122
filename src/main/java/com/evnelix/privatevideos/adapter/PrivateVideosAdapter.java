/*
 * Binds a list of BlogEntity video posts into rows for PrivatevideosActivity and handles the
 * actions tapped on each row. getView fills a recycled row through a ViewHolder with status marks,
 * avatar, praise and gift counts, and a video cover. The cover is loaded once, blurred when the
 * post's video_status is "3", and kept in a soft-reference map keyed by its address. Avatar, gift
 * and delete taps are passed to the ResultListener with codes 100, 101 and 104. Praise, and play
 * on another user's status "3" post, start background tasks that take this adapter as their
 * callback. onResult then updates the post in blogs and calls notifyDataSetChanged to redraw.
 */
package com.evnelix.privatevideos.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evnelix.dynamic.circle.MultiImageView;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.more.entity.Recharge;
import com.evnelix.more.entity.ShareEntity;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.privatevideos.activity.PrivatevideosActivity;
import com.evnelix.ranking.views.activitys.PlayVideoActiviy;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.SeeSharepageAndShareActivity;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description : 私房秀列表
 */
public final class PrivateVideosAdapter extends BaseAdapter implements
        TaskCallback {

    /**
     * The list is held by reference, not copied, so the changes onResult makes also edit the
     * caller's list.
     */
    private List<BlogEntity> blogs;
    private Context context;
    private DisplayImageOptions avatarOptions = null;
    private DisplayImageOptions videoOptions = null;
    private ResultListener callback;
    /**
     * While this is true, getView starts no cover downloads; covers already in bitmapCache are
     * still shown.
     */
    boolean scrolling = false;
    /**
     * Maps a cover address to its decoded bitmap, or to the blurred bitmap for status "3" posts.
     * Soft references let the runtime reclaim these bitmaps under memory pressure, after which the
     * cover is loaded again on a later bind.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache;

    /**
     * The same object as context, cast to this type so the adapter can call showIndexDialog.
     */
    private PrivatevideosActivity activity;

    public PrivateVideosAdapter(Context context, List<BlogEntity> blogs,
            ResultListener callback) {
        this.blogs = new ArrayList<BlogEntity>();
        this.bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        this.blogs = blogs;
        this.context = context;
        this.callback = callback;

        ResponseParser parser = new ResponseParser();
        parser.parseVipImages();

        // RGB_565 uses two bytes per pixel and no alpha, halving cover memory compared with
        // ARGB_8888.
        videoOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Avatars get rounded corners with a 7dp radius, converted to pixels for the application's
        // display.
        avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).displayer(new ImageDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 7.0F)))
                .build();

        // The cast throws ClassCastException unless the context passed in is a
        // PrivatevideosActivity.
        activity = (PrivatevideosActivity) context;
    }

    /**
     * The change affects only rows bound after it. A row bound while scrolling stays without a
     * cover until it is bound again.
     */
    public final void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public final int getCount() {
        return blogs.size();
    }

    @Override
    public final Object getItem(int position) {
        return blogs.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * convertView is reused when one is given, so every field that varies between posts is reset
     * or overwritten below. Otherwise a recycled row would keep the previous post's values.
     */
    @Override
    public final View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and kept in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_privateblog_item, null);
            holder.imagesView = (MultiImageView) convertView
                    .findViewById(R.id.dynamic_multiImagView);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.iv_icon_image);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.selfPointView = (ImageView) convertView
                    .findViewById(R.id.yourself_photo_point);
            holder.vipView = (ImageView) convertView
                    .findViewById(R.id.user_vip);
            holder.sexLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_user_sex);
            holder.ageView = (TextView) convertView
                    .findViewById(R.id.tv_user_age);
            holder.loginTimeView = (TextView) convertView
                    .findViewById(R.id.tv_last_logintime);
            holder.deleteView = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            holder.tryView = (TextView) convertView.findViewById(R.id.img_blog_try);
            holder.shareNumView = (TextView) convertView
                    .findViewById(R.id.layout_blog_share_num);
            holder.shareLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_blog_share);
            holder.giftView = (TextView) convertView
                    .findViewById(R.id.tv_blog_gift);
            holder.sendGiftLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_blog_send_gift);

            holder.videoImage = (ImageView) convertView
                    .findViewById(R.id.video_image);
            holder.videoMarkView = (TextView) convertView
                    .findViewById(R.id.video_mark);
            holder.playButton = (ImageButton) convertView
                    .findViewById(R.id.video_play_btn);
            holder.videoDescView = (TextView) convertView
                    .findViewById(R.id.rl_user_video_desc);
            holder.tryView = (TextView) convertView.findViewById(R.id.img_blog_try);
            holder.commentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_blog_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cleared first so a recycled row does not show the previous avatar while the new one
        // loads.
        holder.avatarView.setImageBitmap(null);
        final BlogEntity item = (BlogEntity) getItem(position);
        // A null item returns the row unchanged, still showing whatever it last displayed.
        if (item != null) {
            final ViewHolder finalHolder = holder;
            // The mark is hidden and emptied on every bind, and only the status checks below show
            // it again.
            finalHolder.videoMarkView.setVisibility(View.GONE);
            finalHolder.videoMarkView.setText("");
            // A blank view count is shown as "观看0次"; otherwise the stored text is shown as it is.
            finalHolder.tryView.setText(ConstellationUtils.isBlank(item.getView()) ? "观看0次" : item.getView());
            // 判断是否为自己，是否显示删除按钮
            if (item.getUserid().equals(
                    ApplicationBase.loginInfo.getUserid())) {
                // Own posts show the delete button, plus a status_desc mark when video_status is
                // "0" or "2". Other users' posts show the mark only for "3". The owner comparison
                // needs ApplicationBase.loginInfo to be set.
                holder.deleteView.setVisibility(View.VISIBLE);

                if (item.getVideo_status().equals("0") || item.getVideo_status().equals("2")) {
                    holder.videoMarkView.setVisibility(View.VISIBLE);
                    holder.videoMarkView.setText(item.getStatus_desc());
                }
            } else {
                holder.deleteView.setVisibility(View.GONE);

                if (item.getVideo_status().equals("3")) {
                    holder.videoMarkView.setVisibility(View.VISIBLE);
                    holder.videoMarkView.setText(item.getStatus_desc());
                }
            }
            // 用户头像
            if (!ConstellationUtils.isBlank(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(),
                        holder.avatarView, avatarOptions);
            } else {
                // Cancelling here stops an earlier avatar request for this recycled view from
                // landing on a post that has no avatar.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                holder.avatarView
                        .setBackgroundResource(R.drawable.ms_common_def_header_square);
            }
            // 用户名
            if (!ConstellationUtils.isBlank(item.getNickname())) {
                holder.nameView.setText(item.getNickname());
            } else {
                holder.nameView.setText("");
            }
            // 赞
            holder.shareNumView.setText(ConstellationUtils.isBlank(item.getPraise()) ? "0" : item.getPraise());
            // The highlighted icon is used only when is_praise is "1". Both branches set the same
            // 16dp square bounds and 10dp padding. setCompoundDrawables uses the bounds exactly as
            // set, so setBounds must come first.
            if (!ConstellationUtils.isBlank(item.getIs_praise())
                    && item.getIs_praise().equals("1")) {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.dynamic_share_icon_h);
                drawable.setBounds(0, 0,
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 16.0F));
                holder.shareNumView.setCompoundDrawables(drawable, null, null,
                        null);
                holder.shareNumView.setCompoundDrawablePadding(DisplayUtils.dpToPx(
                        context, 10.0F));
            } else {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.ms_dynamic_share_icon_n);
                drawable.setBounds(0, 0,
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 16.0F));
                holder.shareNumView.setCompoundDrawables(drawable, null, null,
                        null);
                holder.shareNumView.setCompoundDrawablePadding(DisplayUtils.dpToPx(
                        context, 10.0F));
            }

            // 礼物
            if (!ConstellationUtils.isBlank(item.getGifts())
                    && !item.getGifts().equals("0")) {
                // A blank or "0" gift count shows the label "送礼" instead of a number.
                holder.giftView.setText(item.getGifts());
            } else {
                holder.giftView.setText("送礼");
            }

            // The cover must be cleared and the view tagged with this post's cover address before
            // any load starts, because the load callback compares against that tag.
            holder.videoImage.setImageBitmap(null);
            holder.videoImage.setTag(item.getVideo_photo());
            // On a cache hit, the stored bitmap is shown at once, already blurred if it was stored
            // for a status "3" post. A blank address, or a miss while scrolling, falls through to
            // the last branch and leaves the cover empty.
            if (!ConstellationUtils.isBlank(item.getVideo_photo()) && bitmapCache.get(item.getVideo_photo()) != null && bitmapCache.get(item.getVideo_photo()).get() != null) {
                holder.videoImage.setImageBitmap((bitmapCache.get(item.getVideo_photo())).get());
            } else if (!ConstellationUtils.isBlank(item.getVideo_photo())
                    && !scrolling) {
                // Completion can arrive after this row has been recycled for another item, so the
                // bitmap is shown only if the row's tag still matches the loaded uri.
                ImageLoader.getInstance().loadImage(item.getVideo_photo(),
                        videoOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0,
                                    View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View arg1, Bitmap bitmap) {
                                // The bitmap is cached even when the row has moved on, so the next
                                // bind of this post finds it in the cache.
                                boolean sameRow = imageUri.equals(finalHolder.videoImage.getTag());
                                // The blur decision reads video_status when the load finishes, not
                                // when it started.
                                if (item.getVideo_status().equals("3")) {
                                    Bitmap radiogBitmap = net.qiujuer.genius.blur.StackBlur.blur(bitmap, 10, false);
                                    if (sameRow) {
                                        finalHolder.videoImage.setImageBitmap(radiogBitmap);
                                    }
                                    // 保存到map中
                                    bitmapCache.put(imageUri, new SoftReference<Bitmap>(radiogBitmap));
                                } else {
                                    if (sameRow) {
                                        finalHolder.videoImage.setImageBitmap(bitmap);
                                    }
                                    // 保存到map中
                                    bitmapCache.put(imageUri, new SoftReference<Bitmap>(bitmap));
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                    View arg1) {
                            }
                        });
            } else {
                holder.videoImage.setImageBitmap(null);
            }

            // 视频描述
            holder.videoDescView.setText(item.getVideo_desc());
            
            holder.playButton.setVisibility(View.VISIBLE);
            holder.videoImage.setVisibility(View.VISIBLE);
            // The video address is parsed once here and captured by the play listener, which
            // passes it on as a string in file_path.
            final Uri uri = Uri.parse(item.getVideo());
            final String id = item.getId();

            // A new listener is set on each bind, so it refers to this position's item and
            // replaces the one from the row's previous post.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断状态
                    if (item.getUserid().equals(
                            ApplicationBase.loginInfo.getUserid())) {
                        context.startActivity(new Intent(context,
                                PlayVideoActiviy.class)
                                .putExtra("preUrl", item.getVideo_photo())
                                .putExtra("from", "PrivateVideosListAdapter")
                                .putExtra("file_path", uri.toString()));
                    } else {
                        // Another user's status "3" video is not played. Instead, the post id and
                        // the position as text go to UnlockVideoTask, which is given this adapter
                        // as its callback.
                        if (item.getVideo_status().equals("3")) {
                            // activity.showIndexDialog(0) and (1) are always paired around the unlock and
                            // praise tasks.
                            activity.showIndexDialog(0);
                            new UnlockVideoTask(PrivateVideosAdapter.this)
                                    .execute(
                                            new String[] { item.getId(),
                                                    "" + position });
                        } else {
                            context.startActivity(new Intent(context,
                                    PlayVideoActiviy.class)
                                    .putExtra("preUrl", item.getVideo_photo())
                                    .putExtra("from",
                                            "PrivateVideosListAdapter")
                                    .putExtra("file_path", uri.toString()));
                        }
                    }
                };
            });

            // 性别
            if (!ConstellationUtils.isBlank(item.getGender())
                    && !item.getGender().equals("3")) {
                // "1" and "2" pick ms_male_icon_small and ms_female_icon_small. A blank gender or
                // "3" clears the background, and any other value leaves the row's earlier
                // background.
                if (item.getGender().equals("1")) {
                    holder.sexLayout
                            .setBackgroundResource(R.drawable.ms_male_icon_small);
                } else if (item.getGender().equals("2")) {
                    holder.sexLayout
                            .setBackgroundResource(R.drawable.ms_female_icon_small);
                }
            } else {
                holder.sexLayout.setBackgroundDrawable(null);
            }
            // 年龄
            if (!ConstellationUtils.isBlank(item.getAge())) {
                holder.ageView.setText(item.getAge());
            } else {
                holder.ageView.setText("");
            }

            // 时间
            if (!ConstellationUtils.isBlank(item.getDateline())) {
                holder.loginTimeView.setText(item.getDateline());
            } else {
                holder.loginTimeView.setText("");
            }

            // 头像点击
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResultWithArgs(100,
                            item, position, 0);
                }
            });

            // 送礼
            holder.sendGiftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onResultWithArgs(101,
                            item, position, 0);
                }
            });

            // 分享
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing is offered only when video_status is "1"; any other status shows an
                    // alert instead.
                    if (item.getVideo_status().equals("1")) {
                        share(context, item);
                    } else {
                        ActivityLauncher.showAlertDialogWithUrl(
                                ApplicationBase.instance,
                                "提示",
                                "知道了",
                                "",
                                "请先解锁后再分享",
                                "PrivateVideosListAdapterShare", "");
                    }
                }
            });

            // 点赞
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every praise tap starts a CommentTask with the post id and position,
                    // whatever the current is_praise value.
                    activity.showIndexDialog(0);
                    new CommentTask(PrivateVideosAdapter.this)
                            .execute(new String[] { item.getId(),
                                    "" + position });
                }
            });

            // 删除
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete reports code 104. The button is visible only on the user's own posts,
                    // as set above.
                    callback.onResultWithArgs(
                            104, item, position,
                            0);
                }
            });
        }
        return convertView;
    }

    /** The share page of a post; the blog feed's and its details' 分享 open it too. */
    public static void share(Context context, BlogEntity item) {
        // Builds two extras for SeeSharepageAndShareActivity. One is a UserInfo with the poster's
        // nickname, avatar and id. The other is a ShareEntity titled with the nickname followed by
        // "的私房视频", whose body, image and link come from the post's share fields.
        Intent intent = new Intent(context,
                SeeSharepageAndShareActivity.class);
        UserInfo userInfo = new UserInfo();
        userInfo.setNickname(item.getNickname());
        userInfo.setAvatar(item.getAvatar());
        userInfo.setUserid(item.getUserid());
        intent.putExtra("userInfo", userInfo);

        intent.putExtra("fromPrivateVideo", true);
        ShareEntity se = new ShareEntity();
        se.setTitle(item.getNickname() + "的私房视频");
        se.setBody(item.getShare_title());
        se.setImgurl(item.getShare_pic());
        se.setUrl(item.getShare_add());
        intent.putExtra("shareEntity", se);
        context.startActivity(intent);
    }

    /**
     * Holds a row's child views and is stored on the row with setTag, so findViewById runs only
     * when a row is first inflated.
     */
    public final class ViewHolder {
        public MultiImageView imagesView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView deleteView;
        public TextView tryView;// 观看
        
        public ImageView selfPointView;
        public ImageView vipView;
        public RelativeLayout sexLayout;
        public TextView ageView;
        public TextView loginTimeView;
        public TextView shareNumView;
        public TextView giftView;
        public RelativeLayout sendGiftLayout;
        public RelativeLayout commentLayout;
        public RelativeLayout shareLayout;

        /**
         * These fields are private but still reachable from getView, because the holder is an
         * inner class of the adapter.
         */
        private TextView videoMarkView;
        private ImageView videoImage;
        private ImageButton playButton;
        private TextView videoDescView;
    }

    /**
     * Handles task results by taskID: 1 updates a post's video_status and 2 updates its praise.
     * Both branches read result and mPosition from dataMap as Integer values, so those keys must
     * be present, or unboxing fails.
     */
    @Override
    public final void onResult(int taskID, Map<String, Object> dataMap) {
        if (taskID == 1) {
            activity.showIndexDialog(1);
            int result = (Integer) dataMap.get("result");
            int mPosition = (Integer) dataMap.get("mPosition");
            if (result == 0) {
                // Status "1" counts as unlocked here. After the refresh, the play button plays the
                // video and sharing is allowed.
                blogs.get(mPosition).setVideo_status("1");
                this.notifyDataSetChanged();
            } else if (result == 502) {
                String data = (String) dataMap.get("data");
                String skipurl = (String) dataMap.get("skipurl");
                String titledesc = (String) dataMap.get("titledesc");
                String url = (String) dataMap.get("url");
                String pay_modes = (String) dataMap.get("pay_modes");
                ResponseParser parser = new ResponseParser();
                List<Recharge> mRechargeList = parser.parseRechargeList(data);
                List<String> mPayModes = parser.splitPayWays(pay_modes);
                ActivityLauncher.openPayDialog(skipurl, titledesc, url,
                        (Serializable) mRechargeList,
                        (Serializable) mPayModes);
            } else {
                // Any other result shows content in an alert with a "去充值" button.
                String content = (String) dataMap.get("content");
                ActivityLauncher.showAlertDialogWithUrl(
                        ApplicationBase.instance,
                        "提示",
                        "去充值",
                        "",
                        content,
                        "PrivateVideosListAdapter", "");
            }
        } else if (taskID == 2) {
            activity.showIndexDialog(1);
            int result = (Integer) dataMap.get("result");
            int mPosition = (Integer) dataMap.get("mPosition");
            if (result == 0) {
                // Increments the praise count locally; ConstellationUtils.safeParseInt handles how the stored
                // text is parsed, e.g. "5" becomes "6".
                blogs.get(mPosition).setPraise(
                        ""
                                + (ConstellationUtils.safeParseInt(blogs.get(mPosition)
                                        .getPraise()) + 1));
                // Setting is_praise to "1" switches the row to the highlighted praise icon on its
                // next bind.
                blogs.get(mPosition).setIs_praise("1");
                // notifyDataSetChanged rebinds the visible rows so the new count and icon appear.
                PrivateVideosAdapter.this.notifyDataSetChanged();
            } else {
                String content = (String) dataMap.get("content");
                ActivityLauncher.showAlertDialogWithUrl(
                        ApplicationBase.instance,
                        "提示",
                        "知道了",
                        "",
                        content,
                        "PrivateVideosListAdapterPRAISE", "");
            }

        }
    }
}
