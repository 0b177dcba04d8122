/*
 * Feeds an Android list of gifts, each row showing a gift image and its name. Rows are recycled
 * through a ViewHolder kept in the view's tag, and images load through Universal Image Loader with
 * options shared by every instance. The frame behind every icon depends on one static flag in
 * GetRegisterGiftDialogActivity, read again each time a row is bound.
 */
package com.evnelix.user.adapter;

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
import com.evnelix.common.activity.GetRegisterGiftDialogActivity;
import com.evnelix.user.model.Gift;

import java.util.LinkedList;
import java.util.List;

public final class GiftAdapter extends BaseAdapter {
    private List<Gift> gifts = new LinkedList<Gift>();
    private Context context;
    /**
     * Built by the first constructor and reused by every later instance, including by
     * RecommendAdapter's equal settings kept separately there.
     */
    public static DisplayImageOptions displayOptions = null;
    
    public GiftAdapter(Context context) {
        this.context = context;
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header_square) // resource or drawable
            .showImageOnFail(R.drawable.ms_common_def_header_square) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
        }
    }
    
    /**
     * Stores the given list itself, so later changes to it show through; it must not be null, as
     * getCount calls size on it. The view is not notified here.
     */
    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }
    
    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout and caches its two views in the tag; a recycled row reads
        // them back, skipping findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reg_getgift, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.gift_ico);
            holder.name = (TextView) convertView.findViewById(R.id.gift_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Gift gift = gifts.get(position);
        // One flag for all rows: when it is set, every icon gets the received frame.
        if (GetRegisterGiftDialogActivity.giftReceived) {
            holder.icon.setBackgroundResource(R.drawable.popup_gift_yilingqu);
        } else {
            holder.icon.setBackgroundResource(R.drawable.popup_gift_frame);
        }
        // Uses the shared options, so the default header shows while loading and on failure.
        ImageLoader.getInstance().displayImage(gift.getUrl(), holder.icon, displayOptions);
        holder.name.setText(gift.getName());
        
        return convertView;
    }
    
    public final class ViewHolder {
        private ImageView icon;
        private TextView name;
    }

}
