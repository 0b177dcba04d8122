// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). Sign-in, share and pay service:
// there is no WeChat client here, so sign-in and share requests are not sent (sendReq answers false).
// handleIntent reads a sign-in answer (SendAuth.Resp) from the extras that WeChat's client puts on the
// intent it starts the app's WXEntryActivity with. A PayReq is answered unpaid (ERR_USER_CANCEL) as
// WeChat answers: it starts the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands a
// PayResp to the app. Only a test's own call to setPayErrCode() may change the errCode that answer carries.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String COMMAND = "_wxapi_command_type";
    private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /** For tests only: the errCode of the next pay answers; null puts back the unpaid ERR_USER_CANCEL. */
    public static void setPayErrCode(Integer errCode) {
        payErrCode = errCode == null ? BaseResp.ErrCode.ERR_USER_CANCEL : errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here. When it is true, the WeChat SDK checks the signature of the
     * installed WeChat client.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null;
            }

            @Override
            public void unregisterApp() {
                registeredAppId = null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent != null && intent.getIntExtra(COMMAND, 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp pay = new PayResp();
                    pay.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                    pay.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
                    handler.onResp(pay);
                    return true;
                }
                if (intent == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(COMMAND, req.getType())
                        .putExtra("_wxapi_baseresp_errcode", payErrCode).putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId));
                return true;
            }


            @Override
            public boolean isWXAppInstalled() {
                // Always false here, whereas the WeChat SDK reports whether the WeChat client is
                // installed.
                return false;
            }
        };
    }
}
