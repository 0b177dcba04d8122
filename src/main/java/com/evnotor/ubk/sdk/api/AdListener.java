package com.evnotor.ubk.sdk.api;

/**
 * The request passed to each callback is the one given to UBKAd.requestAd. type and position
 * repeat its own values.
 */
public interface AdListener {
    /**
     * 广告展示时调用
     *
     * @param request
     * @param type     广告类型, 见 AdRequest.AD_TYPE_*
     * @param position 广告位置, 见 AdRequest.AD_BANNER_*
     */
    public void onBannerShow(AdRequest request, int type, int position);

    /**
     * 广告关闭时回调函数
     *
     * @param request
     * @param type     广告类型, 见 AdRequest.AD_TYPE_*
     * @param position 广告位置, 见 AdRequest.AD_BANNER_*
     */
    public void onBannerClose(AdRequest request, int type, int position);
}
