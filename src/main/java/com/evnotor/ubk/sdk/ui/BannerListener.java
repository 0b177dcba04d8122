package com.evnotor.ubk.sdk.ui;

/**
 * 广告图加载结果回调
 * 
 * @hide
 */
public interface BannerListener {

    /**
     * @param bool whether the banner loaded.
     */
    void onResult(Boolean bool);

}
