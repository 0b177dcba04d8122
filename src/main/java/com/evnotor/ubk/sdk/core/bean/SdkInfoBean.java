/*
 * Carries identifying data about the host app and the SDK and flattens it into one JSON object
 * through toJsonObj; the rest are plain getters and setters.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.evnotor.ubk.sdk.util.LogUtil;

public class SdkInfoBean implements Serializable {

    private int appId;

    private String pkgName;

    private String appName;

    private String appVersion;

    private String sdkVersion;

    private String channel;

    private String appSign;

    private String tag;

    /**
     * All fields start at null or 0, and org.json's put drops any key whose value is null.
     */
    public SdkInfoBean() {}

    /**
     * @return the appId
     */
    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return this.channel;
    }

    /**
     * @param sdkVersion the sdkVersion to set
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Writes appid, pkg_name, app_ver, sdk_ver, channel, app_sign and tag; appName is not
     * included. Nothing in this class assigns appSign, so put receives null for it and leaves the
     * key out.
     */
    public Object toJsonObj() {
        JSONObject object = new JSONObject();

        try {
            object.put("appid", appId).put("pkg_name", pkgName)
                    .put("app_ver", this.appVersion).put("sdk_ver", this.sdkVersion)
                    .put("channel", this.channel).put("app_sign", this.appSign).put("tag", this.tag);
        } catch (JSONException e) {
            // Appending an empty string turns a null message into the text null, so the log call
            // gets a string; the partly built object is still returned.
            LogUtil.warn("UBK", e.getMessage() + "");
        }

        return object;
    }


}
