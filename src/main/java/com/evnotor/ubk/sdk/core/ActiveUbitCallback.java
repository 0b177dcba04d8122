package com.evnotor.ubk.sdk.core;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import java.util.Map;

/**
 * Handles the reply to an activation report by marking the type as reported.
 */
class ActiveUbitCallback implements ResponseCallback {
    final int adType;
    final Map map;
    final AdSdkContext outer;
    ActiveUbitCallback(AdSdkContext outer,Map map,int adtype){
        this.outer = outer;
        this.map = map;
        this.adType = adtype;
    }

    @Override
    public void onError(int result) {
        // Failures leave the status at 1, so the next check reports it again.
        LogUtil.error(AdSdkContext.TAG,"RequestActiveUbit code= fail");

    }

    @Override
    public void onSuccess(String result) {
        ApiResponse bean = new ApiResponse();
        if (bean.parse(result)) {
            // Only a mapped code of 0 counts as success.
            int retcode = ErrorCodeMapper.mapErrorCode(bean.getRetcode());
            if (retcode == 0) {
                // Status 2 means reported. The whole map is re-encrypted with the SDK key and
                // stored.
                map.put(adType, 2);
                outer.activeBean.setStatusMap(map);
                PreferenceUtil.putPreference(AdSdkContext.appContext, "ubit_active", "ubit_active_list", SignatureUtil.encrypt(outer.activeBean.toJson(), AdSdkContext.getSdkKey().getBytes()));
            }
        }
    }
}
