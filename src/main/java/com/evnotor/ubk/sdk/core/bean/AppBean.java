/*
 * Parses one app entry from server JSON, including its ad list, turning each ad into an AdBean
 * stamped with this app's ID and package name.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处简单表式一个应用的广告信息
 */
public class AppBean implements Serializable {

    /**
     * APP的ID
     */
    private long appId;

    /**
     * APP的名称
     */
    private String appName;

    /**
     * APP的包名
     */
    private String pkgName;

    /**
     * APP的排序序号
     */
    private int sort;

    /**
     * APP对应广告列表
     */
    private List adList;


    public String getAppName() {
        return appName;
    }

    /**
     * Requires appid, appname, sort and adlist; pkg_name is optional and defaults to an empty
     * string. Fields are assigned only after the whole list is built, so a failure returns false
     * and leaves the bean as it was.
     */
    public boolean parseJson(String json) {
        ArrayList ads = new ArrayList();
        /**
         * 把每个广告的json解析为AdBean对象，
         * 并且往对象里加入了appId和包名
         */
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = jsonObject.getInt("appid");
            String name = jsonObject.getString("appname");
            String pkg = "";
            if (jsonObject.has("pkg_name")) {
                pkg = jsonObject.getString("pkg_name");
            }

            int order = jsonObject.getInt("sort");
            JSONArray adArray = jsonObject.getJSONArray("adlist");

            for (int i = 0; i < adArray.length(); ++i) {
                JSONObject adObject = (JSONObject) adArray.get(i);
                AdBean ad = new AdBean();
                // Each ad is added to the list with its appId and pkgName overwritten by the
                // app-level values, so an ad's own pkg_name never survives here.
                ad.parseJson(adObject.toString());
                ad.setAppId(id);
                ad.setPkgName(pkg);
                ads.add(ad);
            }

            this.appId = (long) id;
            this.appName = name;
            this.pkgName = pkg;
            this.sort = order;
            this.adList = ads;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 这里把所有广告都加入了adList
     */
    public List getAdList() {
        // Null until parseJson has succeeded once.
        return adList;
    }

}
