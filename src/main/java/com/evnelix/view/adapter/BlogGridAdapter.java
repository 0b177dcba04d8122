/*
 * Backs a grid of blog pictures: each cell is inflated once, its views are cached in a
 * BlogViewHolder through the view tag, and the cell is refilled from the BlogBaseEntity at its
 * position. When isMe is set, cell 0 is an add-picture slot and never loads an image. Other cells
 * load their picture through the shared ImageLoader with memory and disk caching, corners rounded
 * at radius 8 and exact scaling. They also show the shadow overlay when the entry's pay flag is
 * "0". The list given to the constructor is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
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
import com.evnelix.dynamic.entity.BlogBaseEntity;

import java.util.ArrayList;

public final class BlogGridAdapter extends BaseAdapter {

    private ArrayList<BlogBaseEntity> blogs;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor; it decides whether position 0 is the add slot.
     */
    private boolean isMe = false;

    public BlogGridAdapter(Context context, ArrayList<BlogBaseEntity> mDatas, boolean isMe) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.blogs = mDatas;
        this.isMe = isMe;
    }

    @Override
    public int getCount() {
        return blogs.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, and getView then returns the cell without
        // refilling it.
        return blogs != null && blogs.size() > 0 && position < blogs.size() ? blogs
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BlogViewHolder holder;
        if (convertView == null) {
            holder = new BlogViewHolder();
            // Inflating against parent with attachToRoot false keeps the grid's layout params
            // while still letting the adapter return the view itself.
            convertView = inflater.inflate(R.layout.activity_index_blog_item, parent, false);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.id_index_gallery_item_image);
            holder.statusView = (ImageView) convertView
                    .findViewById(R.id.user_photot_gridviet_item_statue);
            holder.shadowView = (TextView) convertView.findViewById(R.id.id_index_gallery_item_shadow);
            convertView.setTag(holder);
        } else {
            holder = (BlogViewHolder) convertView.getTag();
        }
        final BlogBaseEntity info = (BlogBaseEntity) getItem(position);
        if (info != null) {
            // The owner's first cell shows only the add-picture background, so no status, no
            // shadow and no image load.
            if (position == 0 && isMe) {
                holder.statusView.setVisibility(View.GONE);
                holder.shadowView.setVisibility(View.GONE);
                // Cancelling stops an image request made earlier for this recycled ImageView from
                // landing on the add slot later.
                ImageLoader.getInstance().cancelDisplayTask(holder.photoView);
                holder.photoView.setImageDrawable(null);
                holder.photoView.setBackgroundResource(R.drawable.add_picture_bg);
            } else {
                // Only the exact string "0" shows the shadow; any other value hides it, which also
                // resets a recycled cell.
                if(info.getIs_pay().equals("0")){
                    holder.shadowView.setVisibility(View.VISIBLE);
                }else{
                    holder.shadowView.setVisibility(View.GONE);
                }

                if (!ConstellationUtils.isBlank(info.getPicture()) && info.getIsUploadSuccess() == 0
                        ) {

                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    info.getPicture(),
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
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    "file:///" + info.getPicture(),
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
                }

                // Made visible for every cell other than the add slot, undoing the GONE set when
                // this view was last used as that slot.
                holder.statusView.setVisibility(View.VISIBLE);

            }
        }
        return convertView;
    }


    private final class BlogViewHolder {
        ImageView photoView;
        ImageView statusView;
        TextView shadowView;
    }
}
