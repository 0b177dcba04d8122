/*
 * Holds the last reminder time for a package and the tier reached so far, parsed from the JSON
 * that NotifyManager stores. A bean that never parsed reads 0 for both.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeCountBean implements Serializable {


    /**
     * 上次通知的时间
     */
    long time;
    /**
     * 已经推送的天数
     */
    int day;

    public long getTime() {
        return time;
    }


    public boolean parseJson(String json) {
        if (json == null || json.equals("")) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // time is stored before day is read, so a missing day returns false with time already
            // changed.
            time = jsonObject.getLong("time");
            day = jsonObject.getInt("day");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int getDay() {
        return day;
    }
}
