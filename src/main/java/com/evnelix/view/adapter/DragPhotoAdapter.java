/*
 * Shows the photos of a DragAdapter list as upload cells, each with a thumbnail and a status
 * overlay chosen by the item's flag. Thumbnails are loaded from the saved file name through
 * MultipicImageLoader, or a default square is shown when the name is blank. Flags 1 and 4 run the
 * shared animation on the status icon. Flags 2 and 3 show a fixed icon on a transparent layer, and
 * with flag 3 a tap passes the item to callBack with code 0. Flag 0 shows only the tinted layer,
 * and any other value hides the overlay.
 */
package com.evnelix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnelix.R;
import com.evnelix.common.util.ResourceUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.util.multiphotopicker.MultipicImageLoader;
import com.evnelix.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

public final class DragPhotoAdapter extends DragAdapter {
    private LayoutInflater inflater;
    /**
     * The base list; when m_Data is null both are a new empty list.
     */
    private ArrayList<DragUserAlbumInfo> photos;
    /**
     * A single Animation instance is shared by every cell that animates.
     */
    private Animation loadingAnimation = null;
    private ValueCallback callBack;

    public DragPhotoAdapter(Context context, ArrayList<DragUserAlbumInfo> m_Data,
            ValueCallback callBack) {
        // dragEnabled is passed as false, so moveItem always reorders in this adapter.
        super(context, m_Data, false);
        inflater = LayoutInflater.from(context);
        if (m_Data != null) {
            photos = m_Data;
        } else {
            photos = new ArrayList<DragUserAlbumInfo>();
            // Without this, items would stay null from the super constructor and getCount would
            // return 0 while photos held a separate list.
            items = photos;
        }
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.wait_animation);
        this.callBack = callBack;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null for positions with no item, so the grid receives null for those positions.
        View view = null;
        final DragUserAlbumInfo info = getItemAt(position);
        if (info != null) {
            DragViewHolder holder;
            if (convertView == null) {
                holder = new DragViewHolder();
                convertView = inflater.inflate(R.layout.view_user_photo_upload_item, null, false);
                holder.photoView = (ImageView) convertView
                        .findViewById(R.id.user_photot_gridview_item_image);
                holder.statusLayout = (RelativeLayout) convertView
                        .findViewById(R.id.user_photot_gridview_statue_layout);
                holder.statusView = (ImageView) convertView
                        .findViewById(R.id.user_photot_gridview_statue_img);
                convertView.setTag(holder);
            } else {
                holder = (DragViewHolder) convertView.getTag();
            }
            if (ConstellationUtils.isNotBlank(info.m_saveName)) {
                MultipicImageLoader.getInstance(MultipicImageLoader.Type.LIFO).loadImage(info.m_saveName,
                        holder.photoView);

            } else {
                holder.photoView.setImageDrawable(null);
                holder.photoView.setBackgroundResource(R.drawable.ms_common_def_square_rightangle);
            }
            holder.statusLayout.setOnClickListener(null);
            holder.statusLayout.setVisibility(View.VISIBLE);
            if (info.flag == 0) {
                holder.statusView.setVisibility(View.GONE);
                holder.statusLayout.setBackgroundColor(ResourceUtils
                        .getColor2(R.color.photo_view_loading_bg_color));
            } else if (info.flag == 1) {
                // Flag 1, as set by markUploading, shows the progress icon and runs the shared
                // animation on it.
                holder.statusView.setBackgroundResource(R.drawable.public_toast_progress_icon);
                holder.statusView.startAnimation(loadingAnimation);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusLayout.setBackgroundColor(ResourceUtils
                        .getColor2(R.color.photo_view_loading_bg_color));
            } else if (info.flag == 2) {
                holder.statusView.setBackgroundResource(R.drawable.ms_upload_photos_ok);
                // clearAnimation stops an animation left on this recycled view by an earlier flag
                // 1 or 4 bind.
                holder.statusView.clearAnimation();
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusLayout.setBackgroundColor(ResourceUtils
                        .getColor2(R.color.fulltransparent));
            } else if (info.flag == 3) {
                holder.statusView.setBackgroundResource(R.drawable.ms_upload_photos_fail);
                holder.statusView.clearAnimation();
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusLayout.setBackgroundColor(ResourceUtils
                        .getColor2(R.color.fulltransparent));
                // The click listener is set only in the failed state and is cleared above when a
                // recycled cell shows another flag.
                holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View arg0) {
                        if (callBack != null) {
                            // Passing the item along lets the callback tell which photo's overlay
                            // was tapped.
                            callBack.onResult(0, info);
                        }
                    }
                });
            } else if (info.flag == 4) {
                if (loadingAnimation != null) {
                    // reset rewinds the shared animation before it is restarted on this view.
                    loadingAnimation.reset();
                    holder.statusView.startAnimation(loadingAnimation);
                }
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusLayout.setBackgroundColor(ResourceUtils
                        .getColor2(R.color.photo_view_loading_bg_color));
                holder.statusLayout.setAlpha(80.0F);
            } else {
                // The layout is hidden here; it is made visible again above when a recycled cell
                // shows another flag.
                holder.statusLayout.setVisibility(View.GONE);

            }
            view = convertView;
        }
        return view;
    }

    private final class DragViewHolder {
        private ImageView photoView;
        private RelativeLayout statusLayout;
        private ImageView statusView;
    }

}
