/*
 * Supplies the rows of a gift shop list. Each row shows a gift's image, name and price with a
 * small coin icon, plus an optional tag badge. The constructor builds the shared image options
 * once and loads a JSON map of tag to badge image URL from shared preferences. getView then fills
 * recycled rows through a ViewHolder from whatever list setGifts last stored.
 */
package com.evnelix.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evnelix.R;
import com.evnelix.chat.entity.Gift;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.model.common.AppConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 礼品商店适配器
 */
public final class GiftShopAdapter extends BaseAdapter {
    private List<Gift> gifts = new LinkedList<Gift>();
    private Context context;
    /**
     * Static and public, so the first adapter created fixes these options (placeholder image,
     * memory and disc cache, corners rounded by 7 dp) for every later instance and for any other
     * code that reads the field.
     */
    public static DisplayImageOptions displayOptions = null;
    private Map<String, String> tagImages = new HashMap<String, String>();
    
    public GiftShopAdapter(Context context) {
        this.context = context;
        
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ms_common_def_header_square)
                    .showImageOnFail(R.drawable.ms_common_def_header_square)
                    .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DisplayUtils.dipToPx(ApplicationBase.instance, 7.0F)))
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
        }
        
        //取出礼物标签图片数据
        String tagImagesMapData = SharedPrefsHelper.getString("gift_tag_img", ""); 
        Gson gson = new Gson();
        // Gson returns null rather than an empty map when the stored string is empty, so tagImages
        // may be null and getView checks for that. Malformed JSON would throw from this
        // constructor.
        tagImages = gson.fromJson(tagImagesMapData, new TypeToken<Map<String, String>>(){}.getType());
    }
    
    public List<Gift> getGifts() {
        return gifts;
    }

    public void setGifts(List<Gift> gifts) {
        // Stores the caller's list reference as is, so later changes to that list show up in this
        // adapter.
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
        // The position doubles as the ID, so IDs do not follow a gift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is passed in. The holder is stored as the
        // view's tag, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //获取listitem的view 
            LayoutInflater layoutinfloater = LayoutInflater.from(context);
            convertView = layoutinfloater.inflate(R.layout.layout_giftshop_listitem, parent, false);

            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.gift_ico);
            viewHolder.newTagView = (ImageView) convertView.findViewById(R.id.gift_ico_new);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.gift_name);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.gift_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Gift gift = gifts.get(position);
        // Turns JSON-escaped slashes back into plain ones, e.g. "a\/b.png" becomes "a/b.png".
        // getImage must not be null here.
        ImageLoader.getInstance().displayImage(gift.getImage().replace("\\/", "/"), viewHolder.iconView, displayOptions);
        viewHolder.nameView.setText(gift.getName());
        viewHolder.priceView.setText(gift.getPrice());
        
        String giftTag = gift.getTag();
        // The badge shows only when the gift has a non-blank tag and the map holds a non-blank URL
        // for it. Otherwise it is set to GONE, which also clears a badge left over on a recycled
        // row.
        if (!ConstellationUtils.isBlank(giftTag) 
                && tagImages != null
                && !ConstellationUtils.isBlank(tagImages.get(giftTag))) {
            viewHolder.newTagView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(tagImages.get(giftTag), viewHolder.newTagView, AppConstants.headerOptions);
        } else {
            viewHolder.newTagView.setVisibility(View.GONE);
        }
        
        Drawable coin_icon = context.getResources().getDrawable(R.drawable.ms_my_wallet_icon);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to 10×10
        // dp and placed left of the price with a 4 dp gap.
        coin_icon.setBounds(0, 0, DisplayUtils.dpToPx(context, 10.0F), DisplayUtils.dpToPx(context, 10.0F));
        viewHolder.priceView.setCompoundDrawables(coin_icon, null, null, null);
        viewHolder.priceView.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 4.0F));
        return convertView;
    }

    public final class ViewHolder {
        private ImageView iconView;
        private ImageView newTagView;
        private TextView nameView;
        private TextView priceView; 
    }

}
