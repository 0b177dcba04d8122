/*
 * Receives the answer to a recommended-list fetch. Both outcomes refresh lastRequestTime, so
 * throttling counts from when the answer arrived. On result code 0, the list is cleared for empty
 * data or reparsed into adConfig, the raw response is cached for the next initialize, and a 307
 * message starts image prefetching. Code 103 makes the core send message 102. With showAfter set,
 * showAd runs with a null ad on error and on code 0.
 */
package com.evnotor.ubk.sdk.core.advert;

import android.os.Message;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.AdPreferences;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;

class RecommendCallback implements ResponseCallback {
    final AdvertManager outer;
    final boolean showAfter;
    final AdRequest request;

    RecommendCallback(AdvertManager manager, boolean showAfter, AdRequest request) {
        this.outer = manager;
        this.showAfter = showAfter;
        this.request = request;
    }

    @Override
    public void onError(int errCode) {
        // Recording the time on error too stops an immediate retry until the timeout passes.
        outer.lastRequestTime = System.currentTimeMillis();
        LogUtil.info("AdvertManager", "doGetAppRecommendList errorCode = "
                + errCode);

        if (showAfter) {
            outer.showAd(request, null);
        }
    }

    @Override
    public void onSuccess(String result) {
        outer.lastRequestTime = System.currentTimeMillis();
        LogUtil.debug("AdvertManager",
                (new StringBuilder())
                        .append("doGetAppRecommendList length=")
                        .append(result.length()).toString());
        ApiResponse apiResponse = new ApiResponse();

        if (apiResponse.parse(result)) {
            // The raw retcode is mapped first. Only mapped 0 and 103 are acted on; other codes and
            // unparsable bodies do nothing, not even the deferred show.
            int code = ErrorCodeMapper.mapErrorCode(apiResponse.getRetcode());
            LogUtil.debug( "AdvertManager",
                    (new StringBuilder())
                            .append("DoGetAppRecommendList Code = ")
                            .append(code).append(" , ErrMsg = ")
                            .append(apiResponse.getErrMsg())
                            .append(" , 服务器响应 , Code是否等于 0 ")
                            .append(code == 0)
                            .toString());
            if (code == 0) {
                // Null data means no recommendations: the in-memory list is emptied but the
                // response is still cached, so a later initialize finds nothing to parse.
                if (apiResponse.getData() == null) {
                    if ((outer.adConfig.getAppList() != null)
                            && (outer.adConfig.getAppList().size() > 0)) {
                        LogUtil.debug("AdvertManager",
                                "请求成功,返回没有推荐列表");
                        outer.adConfig.getAppList().clear();
                    }
                    AdPreferences.saveAppRecommend(
                            outer.core.getContext(), result);
                } else if (outer.containsAdTag(apiResponse.getData())) {
                    LogUtil.debug("AdvertManager","请求成功,返回有推荐信息,ad info:"
                            + apiResponse.getData());
                    AdPreferences.saveAppRecommend(outer.core.getContext(), result);
                    if (NetworkUtil.isNetworkAvailable(outer.core.getContext())) {
                        Message localMessage = new Message();
                        localMessage.what = 307;
                        // Calls onMessage directly rather than through the dispatcher, so
                        // prefetching starts on the thread running this callback.
                        outer.onMessage(localMessage);
                    }
                }
                // Because showAd receives null, it looks the ad up from whatever adConfig now
                // holds, which may still be the previous list.
                if (showAfter) {
                    outer.showAd(request, null);
                }
            } else if (code == 103) {
                outer.core.sendEmptyMessage(102);
            }
        }
    }
}
