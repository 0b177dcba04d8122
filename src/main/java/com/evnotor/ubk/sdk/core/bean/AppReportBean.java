/*
 * Collects per-app usage records keyed by package name, together with a creation time and a report
 * time, and converts them to and from JSON. Times are held in milliseconds. toJsonObj writes them
 * unchanged, while toSecondsJsonObj divides them by 1000 and asks each AppUsageBean for its
 * seconds form. reset starts a new collection period, and the constructor calls it, so the map is
 * set from construction on.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报的整体结构
 */
public class AppReportBean implements Serializable{


    /**
     * Calling reset here sets createTime to now and creates the map before any other method can
     * touch it.
     */
    public AppReportBean() {
        reset();
    }

    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    /**
     * Zero until set or parsed; parseJson also leaves it at 0 when reporttime is absent.
     */
    private long reportTime;
    /**
     * 应用使用详情，包含各类应用启动结束时间
     */
    private ConcurrentHashMap appMap;

    /**
     * 从json字符串解析
     */
    public boolean parseJson(String json) {
        // An empty or null string returns false without touching the bean.
        boolean result = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                long created = object.getLong("createtime");
                long reportTime = 0;
                if(object.has("reporttime")){
                    reportTime = object.getLong("reporttime");
                }
                JSONArray appArray = object.getJSONArray("applist");
                // The map is not cleared first, so parsed usages merge with any already held, and
                // a package seen twice keeps the later entry. Entries go in during the loop, so a
                // failure partway leaves earlier ones added while both times stay unchanged.
                if (appArray.length() != 0) {

                    for (int i = 0; i < appArray.length(); ++i) {
                        JSONObject item = appArray.getJSONObject(i);
                        AppUsageBean usage = new AppUsageBean();
                        // A usage that fails to parse is skipped rather than stored under "".
                        if (usage.parseJson(item.toString())) {
                            this.appMap.put(usage.getPackageName(), usage);
                        }
                    }
                }
                this.createTime = created;
                this.reportTime = reportTime;
                result = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public long getReportTime(){
        return reportTime;
    }

    public ConcurrentHashMap getApps() {
        return appMap;
    }

    public String toJson() {
        return toJsonObj().toString();
    }


    /**
     * Returns the JSONObject, or null when a put throws. The map is iterated through a
     * ConcurrentHashMap view, so concurrent puts neither break the loop nor are sure to appear.
     */
    public Object toJsonObj() {
        JSONObject object = new JSONObject();

        JSONObject result;
        try {
            object.put("createtime", this.createTime);
            object.put("reporttime", this.reportTime);
            JSONArray array = new JSONArray();
            Iterator iterator = this.appMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                AppUsageBean usage = (AppUsageBean) entry.getValue();
                //这里把values里的json加到一个jsonArray中用applist表示；
                array.put(usage.toJsonObj());
            }

            object.put("applist", array);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            return result;
        }

        result = object;
        return result;


    }

    public Object toSecondsJsonObj() {
        JSONObject object = new JSONObject();

        JSONObject result;
        try {
            // Integer division truncates: a createTime of 5,999 ms becomes 5.
            object.put("createtime", this.createTime / 1000);
            object.put("reporttime", this.reportTime / 1000);
            JSONArray array = new JSONArray();
            Iterator iterator = this.appMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                AppUsageBean usage = (AppUsageBean) entry.getValue();
                array.put(usage.toSecondsJsonObj());
            }

            object.put("applist", array);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            return result;
        }

        result = object;
        return result;

    }

    /**
     * A new map replaces the old one instead of clearing it, so a map already obtained from
     * getApps keeps its entries but no longer belongs to this bean. Always returns true.
     */
    public boolean reset() {
        this.createTime = System.currentTimeMillis();
        this.reportTime = 0;
        this.appMap = new ConcurrentHashMap();
        return true;
    }



}
