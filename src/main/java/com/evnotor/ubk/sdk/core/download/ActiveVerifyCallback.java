/*
 * Handles the reply to the verification request that ReportActiveCallback sends. When the reply
 * parses and its return code maps to 0, it stores a token-active status of 1 through the owning
 * manager's context, which makes initialize skip reportActivation from then on. Errors are
 * ignored.
 */
package com.evnotor.ubk.sdk.core.download;

import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.core.bean.ApiResponse;
import com.evnotor.ubk.sdk.util.DeviceHelper;
import com.evnotor.ubk.sdk.util.ErrorCodeMapper;

class ActiveVerifyCallback implements ResponseCallback {
    final ReportActiveCallback parent;

    ActiveVerifyCallback(ReportActiveCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onSuccess(String content) {
        ApiResponse response = new ApiResponse();
        if (response.parse(content)) {
            int code =
                    ErrorCodeMapper.mapErrorCode(response.getRetcode());

            if (code == 0) {
            	DeviceHelper.saveTokenActive(this.parent.owner.sdkContext.getContext(), 1);
            }
        }
    }

    @Override
    public void onError(int errorTag) {
    }
}
