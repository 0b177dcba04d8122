/*
 * Builds a row of up to four medal images and opens the medal list screen when any of them is
 * tapped. getView inflates the layout once, caches the four ImageViews in fields and wires them
 * all to one shared click listener. setMedals must be called after getView, because it writes
 * straight to those cached fields. setMedals keeps the list it is given and loads the first four
 * images through ImageLoader, and setNickName stores the name. The click listener reads both at
 * tap time to fill the MedalList it sends to GetMedalListActivity.
 */
package com.evnelix.nearby.view.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.entity.MedalList;
import com.evnelix.view.activity.GetMedalListActivity;

import java.util.List;

/**
 * 
 * Description : 勋章列表布局
 */
public final class MedalListLayout extends LayoutBase {

    /**
     * Filled in by getView from the inflated layout, and null until then.
     */
    ImageView imageOne;
    ImageView imageTwo;
    ImageView imageThree;
    ImageView imageFour;
    /**
     * Holds the list last accepted by setMedals, which is handed whole to the list screen on
     * click. It stays null until a non-empty list arrives.
     */
    List<MedalEntity> medals;

    /**
     * The default header drawable stands in while an image loads and when loading fails. Images
     * are cached both in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ms_common_def_header)
            .showImageOnFail(R.drawable.ms_common_def_header)
            .cacheInMemory(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /**
     * Stays empty until setNickName is called, so a tap before that sends an empty name.
     */
    private String nickName = "";

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            MedalList mIntent = new MedalList();
            mIntent.setName(nickName);
            mIntent.setMedalList(medals);
            // The intent is started from the application object rather than from an Activity,
            // which is why FLAG_ACTIVITY_NEW_TASK is added. Android requires that flag when an
            // activity is started from a non-Activity context.
            Intent intent = new Intent(ApplicationBase.instance,
                    GetMedalListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("medalList", mIntent);
            ApplicationBase.instance.startActivity(intent);
        }
    };

    public MedalListLayout(Context context) {
        super(context);
        this.context = context;
    }

    public final View getView() {
        // The layout is inflated only on the first call. Later calls return the same view and
        // register the listeners again on the cached images.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.layout_medal_list, null);
            imageOne = (ImageView) view.findViewById(R.id.img_medal_one);
            imageTwo = (ImageView) view.findViewById(R.id.img_medal_two);
            imageThree = (ImageView) view.findViewById(R.id.img_medal_three);
            imageFour = (ImageView) view.findViewById(R.id.img_medal_four);
        }
        imageOne.setOnClickListener(clickListener);
        imageTwo.setOnClickListener(clickListener);
        imageThree.setOnClickListener(clickListener);
        imageFour.setOnClickListener(clickListener);
        
        // 勋章点击时，不让父控件拦截触摸事件
        imageOne.getParent().requestDisallowInterceptTouchEvent(true);
        imageTwo.getParent().requestDisallowInterceptTouchEvent(true);
        imageThree.getParent().requestDisallowInterceptTouchEvent(true);
        imageFour.getParent().requestDisallowInterceptTouchEvent(true);
        return view;
    }

    public final void setMedals(List<MedalEntity> medals) {
        // A null or empty list is ignored, which leaves the previous medals and images in place.
        if (medals != null && medals.size() > 0) {
            this.medals = medals;
            // Each image becomes visible only when the list is long enough to fill it. With three
            // medals, imageOne to imageThree are shown and imageFour keeps its earlier state.
            // Medals past the fourth are not displayed, but they stay in the list sent on click.
            if (medals.size() > 0) {
                imageOne.setVisibility(View.VISIBLE);
                if (!ConstellationUtils.isBlank(medals.get(0).getImage())) {
                    ImageLoader.getInstance().displayImage(
                            medals.get(0).getImage(), imageOne, displayOptions);
                } else {
                    // A blank image address gets the default header set as background instead of
                    // starting a load.
                    imageOne.setBackgroundResource(R.drawable.ms_common_def_header);
                }

            }
            if (medals.size() >= 2) {
                imageTwo.setVisibility(View.VISIBLE);
                if (!ConstellationUtils.isBlank(medals.get(1).getImage())) {
                    ImageLoader.getInstance().displayImage(
                            medals.get(1).getImage(), imageTwo, displayOptions);
                } else {
                    imageTwo.setBackgroundResource(R.drawable.ms_common_def_header);
                }
            }
            if (medals.size() >= 3) {
                imageThree.setVisibility(View.VISIBLE);
                if (!ConstellationUtils.isBlank(medals.get(2).getImage())) {
                    ImageLoader.getInstance().displayImage(
                            medals.get(2).getImage(), imageThree,
                            displayOptions);
                } else {
                    imageThree.setBackgroundResource(R.drawable.ms_common_def_header);
                }
            }
            if (medals.size() >= 4) {
                imageFour.setVisibility(View.VISIBLE);
                if (!ConstellationUtils.isBlank(medals.get(3).getImage())) {
                    ImageLoader.getInstance().displayImage(
                            medals.get(3).getImage(), imageFour,
                            displayOptions);
                } else {
                    imageFour.setBackgroundResource(R.drawable.ms_common_def_header);
                }
            }
        }
    }
    
    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
