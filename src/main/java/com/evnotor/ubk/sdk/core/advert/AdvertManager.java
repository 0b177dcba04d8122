/*
 * Decides whether and how to show an ad for an AdRequest, using the recommended-app list parsed
 * from the server into adConfig. requestAd picks a ready ad from the current app entry and
 * enforces a minimum gap since the last shown ad. It then either shows the ad at once or fetches a
 * fresh list, and RecommendCallback shows the ad afterwards. showAd routes by ad type to a banner
 * view, a full-screen or web activity, or a system notification. Off the main thread, it hops to
 * the UI thread through small Runnable classes. Messages 400 and 307 trigger a refetch and an
 * image prefetch.
 */
package com.evnotor.ubk.sdk.core.advert;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.base.net.ImageLoader2;
import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.base.net.ubk.ImageDiskCache;
import com.evnotor.ubk.sdk.config.ImageUrls;
import com.evnotor.ubk.sdk.config.TimingConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.SdkModule;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.core.bean.AppBean;
import com.evnotor.ubk.sdk.core.bean.AppListResponse;
import com.evnotor.ubk.sdk.ui.AdBannerLayout;
import com.evnotor.ubk.sdk.ui.AdDownActivity;
import com.evnotor.ubk.sdk.ui.AdScreenActivity;
import com.evnotor.ubk.sdk.ui.BaseH5Activity;
import com.evnotor.ubk.sdk.util.AdPreferences;
import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.EventTracker;
import com.evnotor.ubk.sdk.util.HttpRequestProxy;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;

import java.util.Iterator;
import java.util.List;

public class AdvertManager implements SdkModule {
    /**
     * Single shared manager, created by getInstance with the first context passed in.
     */
    private static AdvertManager instance = null;
    /**
     * When set, banners are added to this group instead of the activity's content view.
     */
    private ViewGroup bannerContainer;
    /**
     * Time in ms when the last fetch was sent, also updated when its callback returns; 0 means no
     * fetch yet.
     */
    long lastRequestTime = 0L;
    AdSdkContext core;
    /**
     * Index of the app entry whose ads are searched; nothing in this class changes it, so it stays
     * 0.
     */
    private int listIndex = 0;
    /**
     * In-memory recommendation list: filled by containsAdTag under its own lock and cleared by
     * RecommendCallback when the server returns no data.
     */
    AppListResponse adConfig;
    /**
     * Loads images through apiClient, so prefetched images and banner images share one disk cache.
     */
    private ImageLoader2 imageLoader = null;
    private ImageDiskCache apiClient = null;
    /**
     * Currently attached banner. It is destroyed before a new one replaces it, and by
     * BannerCloseListener.
     */
    AdBannerLayout bannerLayout = null;

    private AdvertManager(AdSdkContext paramUBKSdkCore) {
        core = paramUBKSdkCore;
        adConfig = new AppListResponse();
        apiClient = ImageDiskCache.getInstance(paramUBKSdkCore.getContext());
        imageLoader = new ImageLoader2(apiClient);
    }

    public static AdvertManager getInstance(AdSdkContext paramUBKSdkCore) {
        if (instance == null) {
            synchronized (AdvertManager.class) {
                if (instance == null)
                    instance = new AdvertManager(paramUBKSdkCore);
            }
        }
        return instance;
    }

    /**
     * Returns the first ad of the requested type in the entry at listIndex, or null when the list
     * is missing or empty. Unlike findAvailableAd, it requires no URLs.
     */
    private AdBean findAdInfoByType(int adType) {
        if ((adConfig.getAppList() != null)
                && (adConfig.getAppList().size() > 0)) {
            AppBean app = (AppBean) adConfig.getAppList().get(
                    listIndex);
            if (app != null) {
                Iterator ads = app.getAdList().iterator();
                while (ads.hasNext()) {
                    AdBean localAdBean = (AdBean) ads
                            .next();
                    if (localAdBean.getAdType() == adType)
                        return localAdBean;
                }
            }
        }
        return null;
    }

    /**
     * Called with the ad found by requestAd, or with null from RecommendCallback; null makes it
     * look the ad up again in the freshly parsed list. Type 4 (web page) needs no ad and leaves
     * the last-show time alone. Other types return silently when no ad with an image URL is found.
     */
    void showAd(AdRequest paramAdRequest, AdBean paramUbkAdBean) {
        if (paramUbkAdBean == null)
            paramUbkAdBean = findAdInfoByType(paramAdRequest.getType());
        LogUtil.debug("AdvertManager",
                (new StringBuilder()).append("doShowAd type=")
                        .append(paramAdRequest.getType()).append(" ,tag="
                        + paramAdRequest.getType()).toString());
        if (paramAdRequest.getType() != 4) {
            if (paramUbkAdBean == null || TextUtils.isEmpty(paramUbkAdBean.getUrl()))
                return;
            AdPreferences.saveLastShowTime(core.getContext(),
                    System.currentTimeMillis());
        }
        LogUtil.debug("AdvertManager", "doShowAd adInfo hits");
        // Types 2 and 5 both open the full-screen activity.
        switch (paramAdRequest.getType()) {
            case 1:
                showBanner(paramAdRequest, paramUbkAdBean);
                break;
            case 2:
            case 5:
                showScreenAd(paramAdRequest, paramUbkAdBean);
                break;
            case 3:
                showNotification(paramAdRequest, paramUbkAdBean);
                break;
            case 4:
                showWebAd(paramAdRequest);
                break;
        }
    }

    /**
     * paramBoolean tells the callback whether to call showAd once the fetch answers; requests with
     * false only refresh adConfig.
     */
    private void requestAdFromNet(AdRequest paramAdRequest,
                                  boolean paramBoolean) {
        fetchRecommendList(new RecommendCallback(this,
                paramBoolean, paramAdRequest));
    }

    /**
     * Stamps lastRequestTime before sending, so isRequestThrottled holds off further fetches until
     * the timeout passes. Sends the stored list's timestamp with the request.
     */
    private void fetchRecommendList(ResponseCallback paramIResponseCallback) {
        lastRequestTime = System.currentTimeMillis();
        HttpRequestProxy.getRecommendList(core.getContext(),
                adConfig.getTimestamp(), paramIResponseCallback);
    }

    /**
     * Parses paramString into adConfig under the adConfig lock and returns whether parsing
     * succeeded. Null or empty input returns false without touching adConfig.
     */
    boolean containsAdTag(String paramString) {
        boolean result = false;
        if (!TextUtils.isEmpty(paramString)) {
            synchronized (adConfig) {
                result = adConfig.parse(paramString);
            }
        }
        return result;
    }

    /**
     * Like findAdInfoByType, but also requires both an image URL and a download URL, so requestAd
     * treats an ad as ready only when it can also be downloaded.
     */
    private AdBean findAvailableAd(AdRequest paramAdRequest) {
        if (paramAdRequest == null)
            return null;
        List localList1 = adConfig.getAppList();
        if (localList1 == null)
            return null;
        if (localList1.size() == 0)
            return null;
        List<AdBean> localList2 = ((AppBean) localList1
                .get(listIndex)).getAdList();
        if (localList2 != null) {
            Iterator localIterator = localList2.iterator();
            while (localIterator.hasNext()) {
                AdBean localAdBean = (AdBean) localIterator.next();
                if (localAdBean.getAdType() == paramAdRequest.getType()
                        && !TextUtils.isEmpty(localAdBean.getUrl())
                        && !TextUtils.isEmpty(localAdBean.getDownUrl()))
                    return localAdBean;
            }
        }
        return null;
    }

    /**
     * Views must be built on the UI thread, so off the main thread the work is posted to the
     * request's activity through ShowAdTask.
     */
    private void showBanner(AdRequest paramAdRequest, AdBean paramUbkAdBean) {
        if (!DeviceHelper.isMainThread()) {
            Activity localActivity2 = paramAdRequest.getContext();
            localActivity2.runOnUiThread(new ShowAdTask(this,
                    paramAdRequest, paramUbkAdBean));
        } else {
            showBannerLayout(paramAdRequest, paramUbkAdBean);
        }
    }

    /**
     * Only warms the cache: the listener ignores both the result and errors.
     */
    private void prefetchImage(String paramString) {
        imageLoader.load(paramString, new EmptyNetListener(this));
    }

    private void showWebAd(AdRequest paramAdRequest) {
        showH5Page(paramAdRequest);
    }


    /**
     * Must run on the UI thread. Replaces any previous banner, sizes the new one to the full
     * screen width, positions it by the request's banner type, attaches it, and records a show
     * event.
     */
    final void showBannerLayout(AdRequest paramAdRequest,
                                AdBean paramUbkAdBean) {
        Activity localActivity = paramAdRequest.getContext();

        if (bannerLayout != null)
            bannerLayout.destroy();
        bannerLayout = new AdBannerLayout(paramAdRequest.getContext());
        bannerLayout.setmAdBannerListener(new BannerCloseListener(this));
        bannerLayout.setImageLoader(this.imageLoader);
        bannerLayout.setAdInfoBean(paramUbkAdBean);
        bannerLayout.setAdRequest(paramAdRequest);

        int i = paramUbkAdBean.getWidth();
        int j = paramUbkAdBean.getHeight();
        int k = ContextIdHelper.getScreenWidth(localActivity);
        int m = k;
        int n = 0;
        // Without a stated ad size, the height is 110/1280 of the screen height: a 1920 px screen
        // gives 1920*110/1280 = 165 px.
        if ((i == 0) || (j == 0)) {
            n = ContextIdHelper.getScreenHeight(localActivity) * 110 / 1280;
        } else {
            // scale the banner height to the full screen width
            n = (int) (j * ((float) k / i));
            // For example, a 640x100 ad on a 1080 px wide screen gets the factor 1.6875 and a
            // height of 168 (168.75 truncated); the layout receives the same factor.
            bannerLayout.setHeightScale((float) k / i);
        }
        bannerLayout.setLayoutParams(m, n);
        bannerLayout.setListener(new BannerClickListener(
                this, paramUbkAdBean, localActivity, paramAdRequest));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height taken from the
        // content.
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
                -1, -2);

        // Banner type 1 pins to the top with the top margin, 2 centers, and 0 pins to the bottom
        // with the bottom margin. Any other value leaves the gravity unset.
        if (paramAdRequest.getBannerType() == 1) {
            localLayoutParams.gravity = Gravity.TOP;
            localLayoutParams.topMargin = paramAdRequest.getMarginTop();
        } else if (paramAdRequest.getBannerType() == 2) {
            localLayoutParams.gravity = Gravity.CENTER;
        } else if (paramAdRequest.getBannerType() == 0) {
            localLayoutParams.gravity = Gravity.BOTTOM;
            localLayoutParams.bottomMargin = paramAdRequest.getMarginBottom();
        }
        bannerLayout.layoutViews();

        if (this.bannerContainer != null) {
            this.bannerContainer.addView(bannerLayout, localLayoutParams);
        } else {
            localActivity.addContentView(
                    bannerLayout, localLayoutParams);
        }
        LogUtil.info("AdvertManager", "ad id:"
                + paramUbkAdBean.getAdId());

        // Logs the show with the host app id, the ad's app id, ad id and type, and the request's
        // tag, or an empty string when the tag is null.
        EventTracker.recordEvent(
                localActivity,
                DeviceInfoUtil.getAppId(core
                        .getContext()),
                paramUbkAdBean.getAppId(), 1, 1,
                paramUbkAdBean.getAdId(),
                paramUbkAdBean.getAdType(),
                paramAdRequest.getAdTag() != null ? paramAdRequest
                        .getAdTag() : "");
    }

    /**
     * Same UI-thread hop as showBanner, through RequestAdTask, for the web-page activity.
     */
    private void showH5Page(AdRequest paramAdRequest) {
        Activity localActivity = paramAdRequest.getContext();
        if (!DeviceHelper.isMainThread()) {
            localActivity.runOnUiThread(new RequestAdTask(this,
                    paramAdRequest));
        } else {
            openH5Activity(paramAdRequest);
        }
    }

    /**
     * Same UI-thread hop, through OpenScreenTask, for the full-screen activity.
     */
    private void showScreenAd(AdRequest paramAdRequest, AdBean paramUbkAdBean) {
        if (!DeviceHelper.isMainThread()) {
            Activity localActivity2 = paramAdRequest.getContext();
            localActivity2.runOnUiThread(new OpenScreenTask(this,
                    paramAdRequest, paramUbkAdBean));
        } else {
            openScreenActivity(paramAdRequest, paramUbkAdBean);
        }
    }

    // true when nothing was requested yet or the last request is older than the timeout
    private boolean isRequestThrottled() {
        // Callers treat true as "a fresh fetch is due".
        return (lastRequestTime == 0L)
                || (System.currentTimeMillis() - lastRequestTime > TimingConfig.timeoutMillis);
    }


    /**
     * Hands the request to BaseH5Activity as the "AdReq" extra; AdRequest must be Parcelable, or
     * the cast throws.
     */
    final void openH5Activity(AdRequest paramAdRequest) {
        Intent intent = new Intent(paramAdRequest
                .getContext(), BaseH5Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AdReq", (Parcelable) paramAdRequest);
        paramAdRequest.getContext().startActivity(
                intent);
    }


    /**
     * Ignores null arguments. SINGLE_TOP stops a second start from stacking a new copy while one
     * is on top. Also stamps the last-show time that requestAd's minimum gap reads.
     */
    final void openScreenActivity(AdRequest paramAdRequest,
                                  AdBean paramUbkAdBean) {
        if ((paramAdRequest == null) || (paramUbkAdBean == null))
            return;
        Activity localActivity = paramAdRequest.getContext();
        Intent localIntent = new Intent(localActivity,
                AdScreenActivity.class);
        localIntent.putExtra("AdInfo", paramUbkAdBean);
        localIntent.putExtra("AdReq", (Parcelable) paramAdRequest);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        localActivity.startActivity(localIntent);
        AdPreferences.saveLastShowTime(
                core.getContext(), System.currentTimeMillis());
    }

    /**
     * True only when TimingConfig.defaultState is 0; requestAd uses it to choose between
     * fetch-first and show-first.
     */
    private boolean isRealMode() {
        boolean flag = false;
        switch (TimingConfig.defaultState) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Prefetches the fixed UI images on any network, and the logo and image of every type-4 ad
     * only on wifi.
     */
    private void prefetchAllImages() {
        String paramString[] = {ImageUrls.closeIcon,
                ImageUrls.loadingBg, ImageUrls.runBg,
                ImageUrls.downloadBg, ImageUrls.quitBg,
                ImageUrls.installIcon, ImageUrls.wifiIcon,
                ImageUrls.noNetworkImage, ImageUrls.downloadIcon,
                ImageUrls.winBar, ImageUrls.guessLikeImage,
                ImageUrls.recommendCloseImage};

        int len = paramString.length;
        for (int i = 0; i < len; ++i) {
            String str = paramString[i];
            prefetchImage(str);
        }

        if (NetworkUtil.isWifi(core.getContext()) && adConfig.getAppList() != null) {
            for (Object appbean : adConfig.getAppList()) {
                for (Object item : ((AppBean) appbean).getAdList()) {
                    AdBean ad = (AdBean) item;
                    if (ad.getAdType() == 4) {
                        prefetchImage(ad.getLogo());
                        prefetchImage(ad.getUrl());
                    }
                }
            }

        }
    }

    /**
     * Same UI-thread hop, through ShowAdTask2, for posting the notification.
     */
    private void showNotification(AdRequest paramAdRequest,
                                  AdBean paramUbkAdBean) {
        Activity localActivity = paramAdRequest.getContext();

        if (!DeviceHelper.isMainThread()) {
            localActivity.runOnUiThread(new ShowAdTask2(this,
                    paramAdRequest, paramUbkAdBean));
        } else {
            sendNotification(paramAdRequest, paramUbkAdBean);
        }

    }

    /**
     * Rate-limited by the stored push_last_times preference: a notification is posted only after
     * more than TimingConfig.intervalMillis since the previous one. The new time is saved after
     * posting. Does nothing without an activity or an ad.
     */
    final void sendNotification(AdRequest paramAdRequest,
                                AdBean paramUbkAdBean) {
        if (paramAdRequest.getContext() == null)
            return;
        if (paramUbkAdBean == null)
            return;

        long l = ((Long) PreferenceUtil.getPreference(
                core.getContext(), "appubk_config",
                "push_last_times", Long.valueOf(0))).longValue();

        // For example, with an interval of 3600000 ms and a last push 30 minutes ago, nothing is
        // posted and only the debug line below is logged.
        if (System.currentTimeMillis() > l
                + TimingConfig.intervalMillis) {

            NotificationManager localNotificationManager = (NotificationManager) paramAdRequest
                    .getContext().getSystemService("notification");
            Intent localIntent = new Intent(paramAdRequest
                    .getContext(), AdDownActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.putExtra("AdInfo", paramUbkAdBean);
            localIntent.putExtra("AdReq", (Parcelable) paramAdRequest);

            // Android 12 and later require a mutability flag. UPDATE_CURRENT refreshes the extras
            // of an existing intent with the same request code 0.
            PendingIntent localPendingIntent = PendingIntent
                    .getActivity(paramAdRequest.getContext(), 0,
                            localIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            android.app.Notification localNotification;
            // Notification.Builder.build() exists only from API 16, so older devices fill the
            // fields and call setLatestEventInfo.
            if (Build.VERSION.SDK_INT < 16) {
                localNotification = new android.app.Notification();
                localNotification.when = System.currentTimeMillis();
                localNotification.tickerText = paramUbkAdBean.getTitle();
                localNotification.icon = paramAdRequest
                        .getContext().getApplicationInfo().icon;
                localNotification.setLatestEventInfo(
                        paramAdRequest.getContext(),
                        paramUbkAdBean.getTitle(), paramUbkAdBean.getDesc(),
                        localPendingIntent);

            } else {
                Notification.Builder localBuilder = new Notification.Builder(
                        core.getContext())
                        .setContentTitle(paramUbkAdBean.getTitle())
                        .setContentText(paramUbkAdBean.getDesc())
                        .setContentIntent(localPendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(
                                paramAdRequest.getContext()
                                        .getApplicationInfo().icon);
                localNotification = localBuilder.build();
            }

            // 0x10 is FLAG_AUTO_CANCEL, so a tap dismisses the notification; defaults 1 is
            // DEFAULT_SOUND.
            localNotification.flags |= 0x10;
            localNotification.defaults = 1;
            // A fixed id of 0 makes each new ad notification replace the previous one.
            localNotificationManager.notify(0, localNotification);

            PreferenceUtil.putPreference(core.getContext(),
                    "appubk_config", "push_last_times",
                    Long.valueOf(System.currentTimeMillis()));

            EventTracker.recordEvent(
                    core.getContext(),
                    DeviceInfoUtil
                            .getAppId(core.getContext()),
                    paramUbkAdBean.getAppId(), 1, 1,
                    paramUbkAdBean.getAdId(),
                    paramUbkAdBean.getAdType(),
                    paramAdRequest.getAdTag() != null ? paramAdRequest
                            .getAdTag() : "");
        } else {
            LogUtil.debug(
                    "AdvertManager",
                    (new StringBuilder())
                            .append("notification too high frequency, next times at ")
                            .append((System.currentTimeMillis() - l) / 1000L)
                            .append("s").toString());
        }
    }

    /**
     * Set before requesting a banner; null sends banners back to the activity's content view.
     */
    public void setBannerContainer(ViewGroup paramViewGroup) {
        bannerContainer = paramViewGroup;
    }

    /**
     * Null requests are ignored. Every other request is logged as an event before any gap or mode
     * check, even if it is then dropped.
     */
    public void requestAd(AdRequest paramAdRequest) {
        if (paramAdRequest == null)
            return;

        AdBean localAdBean = findAvailableAd(paramAdRequest);

        boolean bool1 = false;
        if (localAdBean != null)
            bool1 = true;
        String str = paramAdRequest.getAdTag() != null ? paramAdRequest
                .getAdTag() : "";
        EventTracker
                .recordEvent(
                        core.getContext(),
                        DeviceInfoUtil
                                .getAppId(core.getContext()), 0, 1, 0, 0, 0, str);

        // Except for type 4, a request within TimingConfig.minId ms of the last shown ad is
        // dropped. For example, with minId 60000 and an ad shown 20 s ago, nothing happens.
        if (paramAdRequest.getType() != 4)
            if ((System.currentTimeMillis() - AdPreferences
                    .getLastShowTime(core.getContext())) < TimingConfig.minId)
                return;

        if (paramAdRequest.getType() != 0) {
            core.sendMessageWhat(paramAdRequest.getType());
        }

        LogUtil.info("AdvertManager", "is real mode:" + isRealMode());

        // Real mode shows a ready ad only when the list was fetched within the timeout. When a
        // fetch is due, it falls through to fetch first and show afterwards, even if an ad is
        // ready.
        if (isRealMode()) {
            if (!isRequestThrottled()) {
                if (bool1) {
                    showAd(paramAdRequest, localAdBean);
                    return;
                }
                requestAdFromNet(paramAdRequest, true);
                return;
            }
        } else if (bool1) {
            showAd(paramAdRequest, localAdBean);
            if (isRequestThrottled())
                requestAdFromNet(paramAdRequest, false);
            return;
        }
        // Reached when no ad is ready, or in real mode when a fetch is due; the callback calls
        // showAd afterwards on error and on result code 0.
        requestAdFromNet(paramAdRequest, true);
    }

    /**
     * Does nothing until the core has a non-zero device id. It then loads the cached response into
     * adConfig, or fetches at once when nothing is cached. A null request is allowed here because
     * showAfter is false, so the callback never reads it.
     */
    @Override
    public boolean initialize() {
        String str;

        long l = core.getDevId();
        if (l != 0) {
            str = AdPreferences.getAppRecommend(core.getContext());
            if (TextUtils.isEmpty(str)) {
                // 先不管，马上从服务器获取推广的应用数据
                requestAdFromNet(null, false);
            } else {
                ApiResponse apiResponse = new ApiResponse();
                if (apiResponse.parse(str)) {
                    containsAdTag(apiResponse.getData());
                }
            }
        }
        LogUtil.debug("AdvertManager", "AdvertManager initialize devid=" + l);
        return true;
    }

    @Override
    public boolean onMessage(Message message) {
        // 400 forces a refetch. 307, which RecommendCallback also sends after a new list,
        // prefetches images when online. Always returns false, so later modules still receive
        // every message.
        if (message.what == 400) {
            requestAdFromNet(null, false);
        } else if (message.what == 307) {
            if (NetworkUtil.isNetworkAvailable(core.getContext()))
                prefetchAllImages();
        }
        return false;
    }

    @Override
    public void release() {

    }

    public ImageDiskCache getApiClient() {
        return this.apiClient;
    }
}
