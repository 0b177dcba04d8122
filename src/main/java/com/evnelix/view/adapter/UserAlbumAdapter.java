/*
 * Fills an album grid from UserAlbumInfo entries, reusing each cell's views through an
 * AlbumViewHolder kept in the view tag. An entry with a network icon URL is loaded through the
 * shared ImageLoader with caching, corners rounded at radius 8 and exact scaling. An entry without
 * one shows the add-picture background instead. The entry's status string then picks the overlay:
 * "1" and unlisted values hide both the lock icon and the shadow, while "3", "4" and "5" show
 * both.
 */
package com.evnelix.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.evnelix.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.entity.UserAlbumInfo;

import java.util.ArrayList;

public final class UserAlbumAdapter extends BaseAdapter {

    /**
     * Held by reference, and getCount reads it directly.
     */
    private ArrayList<UserAlbumInfo> albums;
    private Context context;
    private LayoutInflater inflater;

    public UserAlbumAdapter(Context context, ArrayList<UserAlbumInfo> mDatas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.albums = mDatas;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which leaves the cell as it was.
        return albums != null && albums.size() > 0 && position < albums.size() ? albums
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.activity_index_gallery_item, parent, false);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.id_index_gallery_item_image);
            holder.statusView = (ImageView) convertView
                    .findViewById(R.id.user_photot_gridviet_item_statue);
            holder.shadowView = (TextView) convertView.findViewById(R.id.id_index_gallery_item_shadow);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        final UserAlbumInfo info = (UserAlbumInfo) getItem(position);
        if (info != null) {
            // The URL is handed to the loader as it is, with no file prefix.
            if (!ConstellationUtils.isBlank(info.m_icoNetWorkUrl)) {

                ImageLoader
                        .getInstance()
                        .displayImage(
                                info.m_icoNetWorkUrl,
                                holder.photoView,
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .displayer(new RoundedBitmapDisplayer(8))
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .postProcessor(new BitmapProcessor() {

                                            @Override
                                            public Bitmap process(Bitmap arg0) {
                                                Bitmap bitmap = null;
                                                if (arg0 != null) {
                                                    bitmap = arg0;
                                                }
                                                return bitmap;
                                            }
                                        }).build());
            } else {
                // Cancelling first keeps a load still pending for this recycled ImageView from
                // overwriting the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(holder.photoView);
                holder.photoView.setImageDrawable(null);
                holder.photoView.setBackgroundResource(R.drawable.add_picture_bg);
            }
            // Reset to visible on each bind, so the lock branch, which never sets visibility
            // itself, still shows the icon on a recycled cell.
            holder.statusView.setVisibility(View.VISIBLE);
            // status must not be null, and the comparison is by exact string, so a value such as
            // "01" goes to the last branch.
            if (info.status.equals("1")) {
                holder.statusView.setVisibility(View.GONE);
                holder.shadowView.setVisibility(View.GONE);

            } else if (info.status.equals("3") || info.status.equals("4") || info.status.equals("5")) {
                holder.shadowView.setVisibility(View.VISIBLE);
                holder.statusView.setBackgroundResource(R.drawable.ms_album_lock_small);
            } else {
                holder.statusView.setVisibility(View.GONE);
                holder.shadowView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private final class AlbumViewHolder {
        ImageView photoView;
        ImageView statusView;
        TextView shadowView;
    }
}
