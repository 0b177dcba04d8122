/*
 * Records one app's identity, version, install and update times, and its launch spans, and
 * converts itself to and from JSON. parseJson reads the same keys that toJsonObj writes, with
 * times in milliseconds. toSecondsJsonObj writes a seconds-based form that omits the top-level
 * starttime and endtime; when no spans are held, it folds them into the startcount array instead.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUsageBean implements Serializable{

    /**
     * 包名
     */
    private String packageName;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 版本号
     */
    private int versionCode;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 应用首次启动时间
     */
    private long startTime;

    /**
     * 应用最近结束时间
     */
    private long endTime;

    /**
     * 首次安装时间
     */
    private long firstInstallTime;

    /**
     * 最近一次更新时间
     */
    private long lastUpdateTime;

    /**
     * 每次启动的起止时间
     */
    private List startCounts;

    /**
     * Defaults avoid nulls: toJsonObj on a fresh bean writes empty strings, zeros and an empty
     * startcount array.
     */
    public AppUsageBean() {
        packageName = "";
        appName = "";
        versionName = "";
        versionCode = 0;
        startTime = 0;
        endTime = 0;
        firstInstallTime = 0;
        lastUpdateTime = 0;
        startCounts = new ArrayList();

    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here; both JSON writers
     * cast each element to TimeSpan.
     */
    public void setStartCounts(List startCounts) {
        this.startCounts = startCounts;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public long getEndTime() {
        return endTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List getStartCounts() {
        return this.startCounts;
    }

    /**
     * Every key is required, including the startcount array, and any missing key prints the
     * exception and returns false. Values are read into locals and assigned only after the whole
     * try block succeeds, so a failed parse leaves the bean unchanged. An empty or null string
     * returns false at once.
     */
    public boolean parseJson(String json) {
        boolean result = false;
        if (TextUtils.isEmpty(json)) {
            return result;
        } else {
            ArrayList spans = new ArrayList();

            String pkg;
            String name;
            int code;
            String verName;
            long start;
            long end;
            long installTime;
            long updateTime;
            try {
                JSONObject object = new JSONObject(json);
                pkg = object.getString("packagename");
                name = object.getString("appname");
                code = object.getInt("versioncode");
                verName = object.getString("versionname");
                start = object.getLong("starttime");
                end = object.getLong("endtime");
                installTime = object.getLong("firstinstalltime");
                long lastUpdate = object.getLong("lastupdatetime");
                updateTime = lastUpdate;
                JSONArray countArray = object.getJSONArray("startcount");
                // Each span needs both starttime and endtime; an empty array yields an empty list
                // rather than null.
                if (countArray.length() != 0) {
                    for (int i = 0; i < countArray.length(); ++i) {
                        JSONObject item = countArray.getJSONObject(i);
                        TimeSpan span = new TimeSpan();
                        span.setStartTime(item.getLong("starttime"));
                        span.setEndTime(item.getLong("endtime"));
                        spans.add(span);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }

            this.packageName = pkg;
            this.appName = name;
            this.versionCode = code;
            this.versionName = verName;
            this.firstInstallTime = installTime;
            this.lastUpdateTime = updateTime;
            this.startTime = start;
            this.endTime = end;
            this.startCounts = spans;
            result = true;
            return result;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns a JSONObject in milliseconds, or null if a put throws. A null or empty span list
     * writes an empty startcount array rather than leaving the key out, which parseJson requires.
     */
    public Object toJsonObj() {
        JSONObject object = new JSONObject();

        JSONObject result;
        try {
            object.put("packagename", this.packageName);
            object.put("appname", this.appName);
            object.put("versioncode", this.versionCode);
            object.put("versionname", this.versionName);
            object.put("starttime", this.startTime);
            object.put("endtime", this.endTime);
            object.put("firstinstalltime", this.firstInstallTime);
            object.put("lastupdatetime", this.lastUpdateTime);
            JSONArray array = new JSONArray();
            if (this.startCounts != null && this.startCounts.size() != 0) {
                for (int i = 0; i < this.startCounts.size(); ++i) {
                    JSONObject item = new JSONObject();
                    item.put("starttime", ((TimeSpan) this.startCounts.get(i)).getStartTime());
                    item.put("endtime", ((TimeSpan) this.startCounts.get(i)).getEndTime());
                    // Putting at index i on an array filled in order behaves like an append.
                    array.put(i, item);
                }
            }

            object.put("startcount", array);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            return result;
        }

        result = object;
        return result;
    }

    /**
     * This output cannot be fed back to parseJson, because starttime and endtime are not written
     * at the top level. All times are divided by 1000 with truncation.
     */
    public Object toSecondsJsonObj() {
        JSONObject object = new JSONObject();

        JSONObject result;
        try {
            object.put("packagename", this.packageName);
            object.put("appname", this.appName);
            object.put("versioncode", this.versionCode);
            object.put("versionname", this.versionName);
            object.put("firstinstalltime", this.firstInstallTime / 1000);
            object.put("lastupdatetime", this.lastUpdateTime / 1000);
            JSONArray array = new JSONArray();
            if (this.startCounts != null && this.startCounts.size() != 0) {
                for (int i = 0; i < this.startCounts.size(); ++i) {
                    JSONObject item = new JSONObject();
                    item.put("starttime", ((TimeSpan) this.startCounts.get(i)).getStartTime() / 1000);
                    item.put("endtime", ((TimeSpan) this.startCounts.get(i)).getEndTime() / 1000);
                    array.put(i, item);
                }
            } else if (this.startTime != 0) {
                JSONObject item = new JSONObject();
                item.put("starttime", this.startTime / 1000);
                item.put("endtime", this.endTime / 1000);
                array.put(0, item);
            }

            object.put("startcount", array);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            return result;
        }

        result = object;
        return result;
    }
}
