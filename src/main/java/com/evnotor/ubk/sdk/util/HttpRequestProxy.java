package com.evnotor.ubk.sdk.util;

import android.content.Context;

import com.evnotor.ubk.sdk.base.net.HttpClient;
import com.evnotor.ubk.sdk.base.net.ResponseCallback;
import com.evnotor.ubk.sdk.config.ServerConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.ApiRequest;
import com.evnotor.ubk.sdk.core.bean.DeviceInfo;
import com.evnotor.ubk.sdk.core.bean.SdkInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务器接口。每个请求都是 POST 一个 ApiRequest (JSON)，应答为 {retcode, data, errmsg}。
 * The synchronous calls return the raw reply, or "" on failure.
 */
public class HttpRequestProxy {

    /**
     * 1 = Android
     */
    private static final int OS_TYPE = 1;

    /**
     * Fills the envelope from the SDK context: device id, app id, versions and channel.
     */
    public static ApiRequest buildBaseRequest(Context context, String data) {
        // Each call builds a new envelope from the context's current device info and id.
        AdSdkContext sdkContext = AdSdkContext.getInstance(context);
        SdkInfoBean info = sdkContext.getDeviceInfo();
        ApiRequest request = new ApiRequest();
        request.setDevId(sdkContext.getDevId());
        request.setAppId(info.getAppId());
        request.setSdkVer(info.getSdkVersion());
        request.setAppVer(info.getAppVersion());
        request.setChannel(info.getChannel());
        request.setOsType(OS_TYPE);
        request.setData(data);
        return request;
    }

    public static void sendRequest(Context context, ApiRequest request, String url, ResponseCallback callback) {
        // Asynchronous: the reply reaches only the callback.
        HttpClient.getInstance().postAsync(url, request, callback);
    }

    public static String fetchConfiguration(Context context) {
        // The configuration request carries empty data. All the needed identity is in the
        // envelope.
        return HttpClient.getInstance().postSync(ServerConfig.serverUrl + "/ubk/sdk_config", buildBaseRequest(context, ""));
    }

    public static String registerDevice(Context context, SdkInfoBean appInfo, DeviceInfo devInfo) {
        JSONObject data = new JSONObject();
        try {
            // A JSON build failure returns "", the same as a failed request.
            data.put("appinfo", appInfo.toJsonObj()).put("devinfo", devInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return HttpClient.getInstance().postSync(ServerConfig.serverUrl + "/ubk/register_device",
                buildBaseRequest(context, data.toString()));
    }

    public static String fetchNotifyConf(Context context) {
        return HttpClient.getInstance().postSync(ServerConfig.serverUrl + "/ubk/notify_config", buildBaseRequest(context, ""));
    }

    public static void getRecommendList(Context context, long timestamp, ResponseCallback callback) {
        // The data is built by concatenation. Timestamp 123 gives {"timestamp":123}.
        sendRequest(context, buildBaseRequest(context, "{\"timestamp\":" + timestamp + "}"),
                ServerConfig.serverUrl + "/ubk/recommend_list", callback);
    }

    public static void reportUType(Context context, String json, ResponseCallback callback) {
        sendRequest(context, buildBaseRequest(context, json), ServerConfig.serverUrl + "/ubk/report_utype", callback);
    }
}
