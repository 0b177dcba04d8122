/*
 * Records whether an app reached through an ad has been installed, along with the source and
 * target app ids, the ad, its tracking string and the package name. It is built with the full
 * constructor or with parse, and written by toJson, whose keys parse reads back.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class InstallEventReport implements Serializable {
    private int fromAppId;
    private int toAppId;
    private int adId;
    private int adType;
    private String ubit;
    private String pkgName;// 包名
    /**
     * A new object starts at 0, while parse uses 1 when the key is missing.
     */
    private int eventInstalled = 0;// 是否已经安装

    public InstallEventReport() {
    }

    //安装上报事件
    public InstallEventReport(int fromAppId, int toAppId, int adId, int adType, String ubit, String pkgName, int eventInstalled) {
        this.fromAppId = fromAppId;
        this.toAppId = toAppId;
        this.adId = adId;
        this.adType = adType;
        this.ubit = ubit;
        this.pkgName = pkgName;
        this.eventInstalled = eventInstalled;
    }

    public int getFromAppId() {
        return fromAppId;
    }


    public void setEventInstalled(int eventInstalled) {
        this.eventInstalled = eventInstalled;
    }

    public boolean parse(String data) {
        int fromAppId, toAppId, adId, adType, eventInstalled;
        String ubit, pkgName;
        try {
            JSONObject json = new JSONObject(data);
            fromAppId = json.getInt("from_appid");
            toAppId = json.getInt("to_appid");
            adId = json.getInt("adid");
            // Only from_appid, to_appid and adid are required. For example,
            // {"from_appid":1,"to_appid":2,"adid":3} gives adType 0, an empty ubit and pkgName,
            // and eventInstalled 1.
            adType = json.has("adtype") ? json.getInt("adtype") : 0;
            ubit = json.has("ubit") ? json.getString("ubit") : "";
            pkgName = json.has("pkg_name") ? json.getString("pkg_name") : "";
            eventInstalled = json.has("event_installed") ? json.getInt("event_installed") : 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // The fields change only once every read has succeeded, so a failed parse keeps the
        // previous values.
        this.fromAppId = fromAppId;
        this.toAppId = toAppId;
        this.adId = adId;
        this.adType = adType;
        this.ubit = ubit;
        this.pkgName = pkgName;
        this.eventInstalled = eventInstalled;
        return true;
    }

    public int getToAppId() {
        return toAppId;
    }

    public int getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public String getUbit() {
        return ubit;
    }

    public int getEventInstalled() {
        return eventInstalled;
    }

    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("from_appid", this.fromAppId)
                    .put("to_appid", this.toAppId).put("adid", this.adId)
                    .put("adtype", this.adType).put("ubit", this.ubit)
                    .put("pkg_name", this.pkgName).put("event_installed", this.eventInstalled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
