/*
 * Binds a list of UserBaseInfo entries into rows that show a rounded avatar, a nickname and a
 * labelled date. The constructor builds one set of image options and a 55 dp square size that all
 * rows share. getView inflates a row only when no recycled view is given, keeps its child views in
 * a ViewHolder stored as the view's tag, and refills them from the item at that position on every
 * call. setItems only swaps the list reference, so the caller must notify the list view
 * afterwards.
 */
package com.evnelix.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.nearby.entity.UserBaseInfo;

import java.util.ArrayList;

public final class BlackListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that a recycled row is refilled without repeating
     * findViewById; each inflated row holds exactly one instance in its tag.
     */
    public final class ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView avatarView;
        public TextView nameText;
        public TextView dateText;

    }

    private Context context;
    /**
     * Built once in the constructor and reused for every avatar.
     */
    private DisplayImageOptions displayOptions = null;
    private ImageSize imageSize = null;
    /**
     * The constructor and setItems replace this with the caller's list by reference, so the
     * caller's later edits show on the next getView.
     */
    private ArrayList<UserBaseInfo> items = new ArrayList<UserBaseInfo>();

    public BlackListAdapter(Context context, ArrayList<UserBaseInfo> details) {
        this.context = context;
        this.items = details;
        // A square placeholder shows while loading and on failure, and results are cached in
        // memory and on disc. The corner radius is measured through ApplicationBase.instance
        // instead of the passed context.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ms_common_def_header_square)
                .showImageOnFail(R.drawable.ms_common_def_header_square)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance, 4f)))
                .build();
        int imageWidth = DisplayUtils.dpToPx(context, 55f);
        int imageHeight = DisplayUtils.dpToPx(context, 55f);
        imageSize = new ImageSize(imageWidth, imageHeight);
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged after it.
     */
    public final void setItems(ArrayList<UserBaseInfo> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Needs a non-null list, so the constructor and setItems must not receive null.
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    private UserBaseInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot and not the user when the list
        // changes.
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_black_list, null);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.iv_icon_image);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.tv_datetext);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_layout);
            // 设置按下与抬起时的背景色
            ColorDrawable normalDrawable = new ColorDrawable(Color.WHITE);
            ColorDrawable pressedDrawable = new ColorDrawable(Color.parseColor("#fff5eb"));
            holder.itemLayout.setBackgroundDrawable(CommonHelper.createStateDrawable(normalDrawable, pressedDrawable));


            // Stores the holder so that the else branch can recover it from a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears the bitmap left by the user this view last showed, so that a stale avatar is not
        // seen while the new one loads.
        holder.avatarView.setImageBitmap(null);
        final UserBaseInfo item = getItemAt(position);
        if (item != null) {
            // With an avatar URL, the loader fills the view using the shared options.
            if (!ConstellationUtils.isBlank(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarView, displayOptions);
            } else {
                // With no URL, any load still pending for this view is cancelled, so a late result
                // from a previous row cannot overwrite the default header.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
                holder.avatarView
                        .setBackgroundResource(R.drawable.ms_common_def_header);
            }
            if (!ConstellationUtils.isBlank(item.getNickname())) {
                holder.nameText.setText(item.getNickname());
            } else {
                // Text is set even when blank so that a recycled row drops the previous nickname.
                holder.nameText.setText("");
            }
            if (!ConstellationUtils.isBlank(item.getDateline())) {
                // The date is prefixed with a fixed label; a blank date empties the field for the
                // same recycling reason.
                holder.dateText.setText("拉黑时间：" + item.getDateline());
            } else {
                holder.dateText.setText("");
            }
        }
        return convertView;
    }
}
