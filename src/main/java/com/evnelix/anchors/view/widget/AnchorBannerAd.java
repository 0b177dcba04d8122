/*
 * Runs the ad area of a list screen: a WebView ad plus a paged image banner with dot indicators
 * and timed auto-advance. Callers call initView first, because attachActivity uses the header view
 * it finds. attachActivity then chooses the ad slot and banner category by activity type and
 * starts both fetch tasks. For taskAdInfo, onResult loads the cached ad URL into the WebView. For
 * taskBanner, it refills the banner list, rebuilds the dots and calls showBanners. Auto-advance
 * runs on a single-thread scheduler that bumps currentPosition under the banners lock and posts to
 * BannerHandler, which moves the pager on the handler's thread. A user drag stops the scheduler,
 * and the pager settling restarts it.
 */
package com.evnelix.anchors.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.R;
import com.evnelix.ad.entity.BannerInfo;
import com.evnelix.ad.entity.BannerInfoResponse;
import com.evnelix.ad.task.BannerInfoTask;
import com.evnelix.anchors.adapter.BannerPagerAdapter;
import com.evnelix.anchors.adapter.FragmentListAdapter;
import com.evnelix.anchors.view.activity.AnchorsFragmentAcivity;
import com.evnelix.chat.activity.RecentChatActivity;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.nearby.callback.TaskCallback;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.nearby.task.AdInfoTask;
import com.evnelix.nearby.view.layout.NoScrollViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AnchorBannerAd implements TaskCallback {

    /**
     * Cleared and refilled on each successful banner result. It also serves as the lock for the
     * scheduler's position increment.
     */
    private List<BannerInfo> banners = new ArrayList<BannerInfo>();
    /**
     * 广告视图，当有广告时显示
     */
    private FrameLayout adContainer = null;
    /**
     * 顶部广告图片
     */
    private DisplayImageOptions imageOptions = null;
    /**
     * One dot per banner, built only when there is more than one banner. While it is null,
     * updateDots returns early.
     */
    View[] dotViews;
    /**
     * 顶部banner动画
     */
    private NoScrollViewPager adPager;
    private WebView adWebView;
    private BannerPagerAdapter bannerPagerAdapter;
    private FragmentListAdapter itemAdapter;
    // 实现Banner 轮转的线程池
    private ScheduledExecutorService scheduler;
    Activity activity = null;
    public View rootView = null;
    public TextView headerText = null;
    private LinearLayout dotContainer;
    /**
     * Compared against incoming task IDs in onResult, alongside taskBanner.
     */
    public static int taskAdInfo = 1;
    public static final int taskBanner = 2;

    public void initView(View view) {
        rootView = view;
        adPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_hot_ad);
        adWebView = (WebView) rootView.findViewById(R.id.top_tv);
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_fl);
        adContainer.setVisibility(View.GONE);
        dotContainer = (LinearLayout) rootView.findViewById(R.id.ll_live_hot_ad_dot);
        headerText = (TextView) view.findViewById(R.id.header_line_txt);
        // RGB_565 uses two bytes per pixel instead of four. Empty image URIs show the square
        // default drawable.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.ms_common_def_square_rightangle)
                .cacheOnDisk(true).build();
    }

    public void attachActivity(Activity mActivity) {
        this.activity = mActivity;
        // RecentChatActivity uses slot "2" and banner category "msg" and shows the header line.
        // AnchorsFragmentAcivity uses slot "4" and category "list" and hides it. Any other
        // activity starts no fetch.
        if (mActivity instanceof RecentChatActivity) {
            // 顶部版位
            new AdInfoTask(this).fetchAdInfo(new String[]{"2"});
            new BannerInfoTask(this, taskBanner)
                    .execute(new String[]{"msg"});
            headerText.setVisibility(View.VISIBLE);
        } else if (mActivity instanceof AnchorsFragmentAcivity) {
            headerText.setVisibility(View.GONE);
            new AdInfoTask(this).fetchAdInfo(new String[]{"4"});
            new BannerInfoTask(this, taskBanner)
                    .execute(new String[]{"list"});
        }
    }

    private void showBanners() {
        if (banners != null && banners.size() != 0) {
            adContainer.setVisibility(View.VISIBLE);
            adPager.setVisibility(View.VISIBLE);
            // Each page is an inflated item_live_list view tagged with its BannerInfo, so the
            // click handler reads the banner from the tapped view rather than from an index.
            if (itemAdapter == null) {
                // Starts the timer only when there are at least two banners and no timer is
                // already running.
                startAutoScroll();
                List<View> items = new ArrayList<View>();

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

                for (int i = 0; i < banners.size(); i++) {
                    View mViews = inflater
                            .inflate(R.layout.item_live_list, null);
                    mViews.setTag(banners.get(i));
                    mViews.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                BannerInfo notice = (BannerInfo) arg0.getTag();
                                // Exceptions from the banner URL handling are printed rather than
                                // thrown, so a bad banner link does not end the tap handler with
                                // an error.
                                ApiParser.handleUrl(notice.getUrl(), activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ImageLoader.getInstance().displayImage(
                            banners.get(i).getAdpic(),
                            (ImageView) mViews.findViewById(R.id.iv_live_pic),
                            imageOptions);
                    items.add(mViews);
                }
                bannerPagerAdapter = new BannerPagerAdapter(
                        activity, items,
                        banners);
                adPager.setAdapter(bannerPagerAdapter);
                adContainer.setVisibility(View.VISIBLE);
                adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        currentPosition = position;
                        updateDots(currentPosition);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // State 0 is ViewPager's idle state and 1 is dragging. A drag during
                        // auto-scroll stops the timer. The next idle jumps to currentPosition and
                        // restarts the timer. For example, dragging from page 1 to 2 sets
                        // currentPosition to 2, then idle keeps page 2 and ticks resume after 2
                        // seconds.
                        if (state == 0 && !autoScrolling) {
                            showNextBanner();
                            startAutoScroll();
                        } else if (state == 1 && autoScrolling) {
                            autoScrolling = false;
                            if (scheduler != null)
                                scheduler.shutdownNow();
                        }
                    }
                });
            } else {
                itemAdapter.notifyDataSetChanged();
            }
            // Marks the last dot as current. For example, with 3 banners, dot 2 is disabled and
            // dots 0 and 1 are enabled.
            updateDots(banners.size() - 1);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled dot marks the current page and every other dot is enabled. Positions outside the
     * dot array are ignored.
     */
    private void updateDots(int position) {
        if (dotViews == null) {
            return;
        }
        if (position < 0 || position > dotViews.length - 1) {
            return;
        }
        dotViews[position].setEnabled(false);
        for (int i = 0; i < dotViews.length; i++) {
            if (i != position) {
                dotViews[i].setEnabled(true);
            }
        }
    }

    private void startAutoScroll() {

        if (banners != null && banners.size() > 1 && !autoScrolling) {
            // The first tick comes 2 seconds after start, then one every 3 seconds at a fixed
            // rate. shutdownNow in the drag and finishing paths discards this executor, and a
            // later start creates a new one.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // 第一参数：被调函数
            // 第二参数：延时多久后执行第一次调用
            // 第三个参数：进行第二次调用的间隔（每隔多久执行一次任务）
            // 第四个参数：时间单位
            scheduler.scheduleAtFixedRate(new BannerAutoScroller(), 2, 3,
                    TimeUnit.SECONDS);
            // Guards against starting a second scheduler. The drag handler resets it to false when
            // it stops the timer.
            autoScrolling = true;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadAdInfo() {
        // Reads the cached ad JSON from a preference key chosen by activity type. Any other
        // activity, or a blank URL, leaves the WebView hidden.
        AdInfo adInfo = null;

        ResponseParser parseTabs = new ResponseParser();
        if (activity instanceof AnchorsFragmentAcivity) {
            adInfo = parseTabs
                    .parseAdInfo(SharedPrefsHelper.getString("AnchorsAcivity",
                            ""));
        } else if (activity instanceof RecentChatActivity) {
            adInfo = parseTabs.parseAdInfo(SharedPrefsHelper.getString(
                    "chatAdInfo", ""));
        }
        if (adInfo == null || ConstellationUtils.isBlank(adInfo.getUrl())) {
            adWebView.setVisibility(View.GONE);
        } else {
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.loadUrl(adInfo.getUrl());
            adWebView.setBackgroundColor(0);// 设置背景色
            adWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
            adWebView.setVisibility(View.VISIBLE);

            adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs without an http or https scheme go to ApiParser.handleUrl, whose return
                    // value decides whether the WebView cancels the load. Web URLs return false,
                    // so the WebView loads them itself.
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {

                        return ApiParser.handleUrl(
                                url, activity);
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                    // Hides the ad on any load error, so a failed page leaves no blank area.
                    adWebView.setVisibility(View.GONE);
                }
            });
        }
    }

    // 记录当前界面的位置
    int currentPosition = 0;
    // 位置滚动机制状态量
    boolean autoScrolling = false;
    // 下一个页面显示
    public void showNextBanner() {
        // The scheduler increments past the last index, so this wraps the position. For example,
        // with 3 banners, position 2 becomes 3 and then 0. The move is made without animation.
        if (currentPosition == banners.size()) {
            currentPosition = 0;
        }
        adPager.setCurrentItem(currentPosition, false);
    }

    /**
     * Created during field initialisation, so it runs messages on the Looper of the thread that
     * constructs this object.
     */
    Handler handler = new BannerHandler(
            this);

    /**
     * Banner轮转的Handler
     *
     */
    public static final class BannerHandler extends Handler {
        private final WeakReference<AnchorBannerAd> activityRef;

        public BannerHandler(AnchorBannerAd fragment) {
            this.activityRef = new WeakReference<AnchorBannerAd>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Holds a WeakReference so queued messages do not keep this object alive.
            if (this.activityRef != null) {
                this.activityRef.get().showNextBanner();
            }
        }
    }
    /**
     * 自动滚动业务
     */
    private final class BannerAutoScroller implements Runnable {

        @Override
        public void run() {
            // Once the activity is finishing, the scheduler shuts itself down from its own thread
            // and stops ticking.
            if (activity != null && activity.isFinishing()) {
                scheduler.shutdownNow();
                return;
            }
            // Increments on the scheduler thread, then posts an empty message so the pager is
            // moved on the handler's thread.
            synchronized (banners) {
                currentPosition++;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    @Override
    public void onResult(int taskID, Map<String, Object> data) {
        if (taskID == taskAdInfo) {
            loadAdInfo();
        } else if (taskBanner == taskID) {
            try {
                BannerInfoResponse mBannerInfoResponse = (BannerInfoResponse) data
                        .get("result");
                // Only errno "0" changes anything. Any other errno, or a null response, leaves the
                // current banners and views as they are. Exceptions such as a wrong result type
                // are printed.
                if (mBannerInfoResponse != null
                        && "0".equals(mBannerInfoResponse.getErrno())) {
                    banners.clear();
                    if (mBannerInfoResponse.getData() != null
                            && mBannerInfoResponse.getData().size() > 0) {
                        banners.addAll(mBannerInfoResponse.getData());
                        // 只有一个广告时不可滑动
                        adPager.setNoScroll(banners.size() == 1);
                        // Old dots are removed before new ones are built, so their count always
                        // matches the new banner list when there are two or more banners.
                        if (banners != null && banners.size() > 1) {
                            dotContainer.removeAllViews();
                            dotViews = new View[banners.size()];
                            for (int i = 0; i < dotViews.length; i++) {

                                dotViews[i] = new View(activity);
                                LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Each dot is 7dp square with 4dp margins on both sides, which
                                // spaces the dots 15dp apart.
                                mLp.rightMargin = DisplayUtils.dpToPx(activity,
                                        4);
                                mLp.leftMargin = DisplayUtils.dpToPx(activity,
                                        4);
                                mLp.width = DisplayUtils.dpToPx(activity, 7);
                                mLp.height = DisplayUtils.dpToPx(activity, 7);
                                dotViews[i].setLayoutParams(mLp);
                                dotViews[i]
                                        .setBackgroundResource(R.drawable.live_ad_dot);

                                // Starts with dot 0 disabled, following updateDots' rule that the
                                // disabled dot marks the current page.
                                if (i == 0) {
                                    dotViews[i].setEnabled(false);
                                } else {
                                    dotViews[i].setEnabled(true);
                                }
                                dotContainer.addView(dotViews[i]);
                            }
                            dotContainer.setVisibility(View.VISIBLE);
                        }
                        showBanners();

                    } else { // 没有数据 则不显示广告位置
                        // Empty data hides the pager and dots. adContainer keeps whatever
                        // visibility it had.
                        banners.clear();
                        adPager.setVisibility(View.GONE);
                        dotContainer.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
