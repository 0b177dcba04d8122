package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.base.net.ImageLoader2;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkImageView;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.core.bean.AppBean;
import com.evnotor.ubk.sdk.core.bean.AppListResponse;
import com.evnotor.ubk.sdk.util.AdPreferences;
import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐墙: a ViewPager with one page per type-4 ad (logo, title, description, action button id 8).
 * Tapping the logo or title opens the ad's detail (its image) above the pages. It installs itself
 * as the activity's content view.
 *
 * @hide
 */
public class AdPagerView implements ViewPager.OnPageChangeListener {

    /**
     * The page in front; shared by every wall.
     */
    static int currentPosition = 0;

    View detailView = null;
    View pageView = null;
    SparseArray<View> pageViews = new SparseArray<View>();
    List<AdBean> adList;
    ImageLoader2 imageLoader;
    NetworkImageView logoView;
    AdLauncher manager;

    private Activity activity;
    private AdSdkContext sdkContext;
    private FrameLayout rootView;

    public AdPagerView(Activity activity, AdSdkContext sdkContext, AdRequest request) {
        this.activity = activity;
        this.sdkContext = sdkContext;
        manager = new AdLauncher(sdkContext, activity, request);
        imageLoader = sdkContext.getRequestQueue();
        adList = loadWallAds(activity);
        currentPosition = 0;

        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(Color.WHITE);
        if (adList.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText("暂无推荐应用");
            empty.setTextColor(Color.DKGRAY);
            empty.setGravity(Gravity.CENTER);
            rootView.addView(empty, new FrameLayout.LayoutParams(-1, -1));
        } else {
            ViewPager pager = new ViewPager(activity);
            pager.setAdapter(new BannerPagerAdapter(this));
            pager.setOnPageChangeListener(this);
            rootView.addView(pager, new FrameLayout.LayoutParams(-1, -1));
            onPageSelected(0);
        }
        activity.setContentView(rootView);
    }

    /**
     * The type-4 ads of the stored recommend list.
     */
    static List<AdBean> loadWallAds(Context context) {
        List<AdBean> ads = new ArrayList<AdBean>();
        ApiResponse response = new ApiResponse();
        AppListResponse appList = new AppListResponse();
        if (response.parse(AdPreferences.getAppRecommend(context)) && response.getData() != null
                && appList.parse(response.getData())) {
            for (Object app : appList.getAppList()) {
                for (Object ad : ((AppBean) app).getAdList()) {
                    if (((AdBean) ad).getAdType() == 4) {
                        ads.add((AdBean) ad);
                    }
                }
            }
        }
        return ads;
    }

    /**
     * Builds an empty page into pageView: logo, title (id 6), description (id 7), button (id 8).
     */
    void inflatePageView() {
        int pad = ContextIdHelper.dpToPx(activity, 16);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(pad, pad * 2, pad, pad);

        logoView = new NetworkImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int logoSize = ContextIdHelper.dpToPx(activity, 96);
        page.addView(logoView, new LinearLayout.LayoutParams(logoSize, logoSize));

        TextView title = new TextView(activity);
        title.setId(6);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, pad, 0, pad / 2);
        page.addView(title);

        TextView desc = new TextView(activity);
        desc.setId(7);
        desc.setTextColor(Color.DKGRAY);
        page.addView(desc);

        Button action = new Button(activity);
        action.setId(8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = pad;
        page.addView(action, params);
        pageView = page;
    }

    void updatePage(int position) {
        AdBean ad = adList.get(position);
        ((TextView) pageView.findViewById(6)).setText(ad.getTitle());
        ((TextView) pageView.findViewById(7)).setText(ad.getDesc());
    }

    /**
     * Logo and title open the detail of the page in front.
     */
    void bindPageViews() {
        View.OnClickListener detail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetail(currentPosition);
            }
        };
        logoView.setOnClickListener(detail);
        pageView.findViewById(6).setOnClickListener(detail);
    }

    private void showDetail(int position) {
        goBack();
        AdBean ad = adList.get(position);
        LinearLayout detail = new LinearLayout(activity);
        detail.setOrientation(LinearLayout.VERTICAL);
        detail.setBackgroundColor(Color.WHITE);
        NetworkImageView image = new NetworkImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageUrl(ad.getUrl(), imageLoader);
        detail.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
        TextView desc = new TextView(activity);
        desc.setText(ad.getDesc());
        desc.setTextColor(Color.DKGRAY);
        detail.addView(desc);
        rootView.addView(detail, new FrameLayout.LayoutParams(-1, -1));
        detailView = detail;
    }

    /**
     * Closes the detail view, if one is open.
     */
    void goBack() {
        if (detailView != null) {
            rootView.removeView(detailView);
            detailView = null;
        }
    }

    /**
     * Updates the buttons of the page and of its neighbours that the pager keeps.
     */
    void refreshPage(int position) {
        for (int i = position - 1; i <= position + 1; i++) {
            if (pageViews.get(i) != null) {
                updateButtonState(i);
            }
        }
    }

    void updateButtonState(int position) {
        applyState((Button) pageViews.get(position).findViewById(8), getButtonState(position));
    }

    private void applyState(Button button, ButtonState state) {
        if (state == ButtonState.RUN) {
            button.setText("打开");
        } else if (state == ButtonState.INSTALL) {
            button.setText("安装");
        } else if (state == ButtonState.DOWNLOADING) {
            button.setText("下载中");
        } else {
            button.setText("下载");
        }
        button.setEnabled(state != ButtonState.DOWNLOADING);
    }

    ButtonState getButtonState(int position) {
        AdBean ad = adList.get(position);
        if (manager.isInstalled(ad.getPkgName())) {
            return ButtonState.RUN;
        } else if (sdkContext.getCacheModule().isPending(ad.getPkgName())) {
            return ButtonState.DOWNLOADING;
        } else if (manager.isApkReady(ad)) {
            return ButtonState.INSTALL;
        }
        return ButtonState.DOWNLOAD;
    }

    void startDownload(int position) {
        AdBean ad = adList.get(position);
        manager.callToDownload(ad.getAppId(), ad.getAdId(), ad.getDownUrl(), ad.getDefDownUrl(), ad.getPkgName());
        if (pageViews.get(position) != null) {
            applyState((Button) pageViews.get(position).findViewById(8), ButtonState.DOWNLOADING);
        }
    }

    /**
     * Where the download of this ad's APK is stored.
     */
    String getApkPath(int position) {
        AdBean ad = adList.get(position);
        String url = ad.getDownUrl().isEmpty() ? ad.getDefDownUrl() : ad.getDownUrl();
        return ServerConfig.getDownloadUrl() + "/" + FileUtils.getFileName(url);
    }

    void destroy() {
        goBack();
        pageViews.clear();
        rootView.removeAllViews();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Records the exposure of the page that comes to the front.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        AdBean ad = adList.get(position);
        manager.callToPresent(ad.getAdId(), ad.getAppId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
