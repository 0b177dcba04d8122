/*
 * Describes an installed app and maps it to and from a flat JSON object with the keys app_name,
 * pkg_name, app_ver, app_type, app_c_time, app_m_time and app_status. toJsonObj and parseJson use
 * the same keys, so a fully set bean round-trips, but parseJson needs every key present.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppBean implements Serializable{

    private String appName;

    private String pkgName;

    private String appVersion;

    private int appType;

    /**
     * Creation and modification times are plain longs copied through unchanged; no unit conversion
     * happens in this class.
     */
    private long appCreateTime;

    private long appModifyTime;

    private int appStatus;

    /**
     * appType starts at 1, while appStatus and both times start at 0 and the three strings at
     * null.
     */
    public InstalledAppBean() {
        super();
        this.appType = 1;
    }

    /**
     * @return the pkgName
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * @param appStatus the appStatus to set
     */
    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * @param appCreateTime the appCreateTime to set
     */
    public void setAppCreateTime(long appCreateTime) {
        this.appCreateTime = appCreateTime;
    }

    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appType the appType to set
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * @param appModifyTime the appModifyTime to set
     */
    public void setAppModifyTime(long appModifyTime) {
        this.appModifyTime = appModifyTime;
    }

    /**
     * @param pkgName the pkgName to set
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * A null string field makes put drop its key, as org.json does for null values, so such output
     * fails parseJson's required lookups. On JSONException the partly filled object is still
     * returned, never null.
     */
    public Object toJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", this.appName).put("pkg_name", this.pkgName)
                    .put("app_ver", this.appVersion).put("app_c_time", this.appCreateTime)
                    .put("app_type", this.appType).put("app_m_time", this.appModifyTime)
                    .put("app_status", this.appStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * All seven keys are required. Values go into locals first, so a missing or mistyped key
     * returns false and leaves every field as it was.
     */
    public boolean parseJson(String json) {

        String name;
        String pkg;
        String version;
        int type;
        long createTime;
        long modifyTime;
        int status;
        try {
            JSONObject object = new JSONObject(json);
            name = object.getString("app_name");
            pkg = object.getString("pkg_name");
            version = object.getString("app_ver");
            type = object.getInt("app_type");
            createTime = object.getLong("app_c_time");
            modifyTime = object.getLong("app_m_time");
            status = object.getInt("app_status");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        this.appName = name;
        this.pkgName = pkg;
        this.appVersion = version;
        this.appType = type;
        this.appCreateTime = createTime;
        this.appModifyTime = modifyTime;
        this.appStatus = status;
        return true;
    }
}
