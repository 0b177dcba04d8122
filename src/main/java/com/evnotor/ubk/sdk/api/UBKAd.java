package com.evnotor.ubk.sdk.api;

import android.app.Application;
import android.view.ViewGroup;

import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.advert.AdvertManager;
import com.evnotor.ubk.sdk.core.bean.UserInfoBean;
import com.evnotor.ubk.sdk.util.LogUtil;

/**
 * 广告SDK 对外接口。
 */
public class UBKAd {

    /**
     * This stays null until initialize runs. Methods that check it do nothing before that.
     */
    public static AdSdkContext adContext = null;// 用于保存SDK上下文信息
    private static boolean execluded = false;// 是否排除广告展示

    /**
     * 释放广告SDK资源
     */
    public static void destory() {
        LogUtil.debug("UBKAd", "destory");
        // Before initialize has run, this call does nothing.
        if (adContext != null) {
            adContext.shutdown();
        }
    }

    /**
     * 初始化广告SDK，通常在Application.onCreate(）中调用
     *
     * @param application
     */
    public static void initialize(Application application) {
        LogUtil.debug("UBKAd", "Initialize");
        adContext = AdSdkContext.getInstance(application);
    }

    /**
     * 用户信息发送事件回调
     *
     * @param userInfo
     */
    public static void onAdEvent(UserInfoBean userInfo) {
        LogUtil.debug("UBKAd", "onAdEvent");
        if (adContext != null && userInfo != null) {
            // A clone is stored, so later changes to the caller's bean do not affect the SDK.
            UserInfoBean userInfoBean = userInfo.clone();
            // 保存业务用户信息
            adContext.setUserInfo(userInfoBean);
        }
    }

    /**
     * 展示广告
     *
     * @param request
     */
    public static void requestAd(AdRequest request) {
        LogUtil.debug("UBKAd", "requestAd");
        // Requests are dropped silently when excluded, when ServerConfig.enabled is 0, or when
        // there is no context or ad module.
        if (!execluded && ServerConfig.enabled != 0) {
            if ((adContext != null) && (adContext.getAdModule() != null)) {
                adContext.getAdModule().requestAd(request);
            }
        }
    }

    /**
     * 设置是否排除广告展示
     *
     * @param execluded 是否排除
     */
    public static void setAdExcluded(boolean execluded) {
        UBKAd.execluded = execluded;
    }

    /**
     * 设置广告事件监听器
     *
     * @param adListener 广告事件监听器
     */
    public static void setAdListener(AdListener adListener) {
        // adContext is not null-checked here, so initialize must be called first.
        adContext.setAdListener(adListener);
    }

    /**
     * 设置广告条container
     *
     * @param ad 广告Container
     */
    public static void setBannerContainer(ViewGroup ad) {
        // This passes adContext unchecked, which may be null before initialize.
        AdvertManager.getInstance(adContext).setBannerContainer(ad);
    }

    /**
     * 打开/关闭debug模式
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        ServerConfig.debugMode = debug;
    }

    /**
     * 制造一个异常，测试请勿使用
     */
    public static void testException() {
        String d = "ad";
        // Integer.parseInt("ad") always throws NumberFormatException.
        int b = Integer.parseInt(d);
    }
}
