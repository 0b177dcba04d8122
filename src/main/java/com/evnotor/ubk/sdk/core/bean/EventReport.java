/*
 * Describes one reported event between two apps for an ad: the ids, the event type and sub type,
 * the tracking string, and the start and end times. It is filled through setters or parse and sent
 * through toJson. Both use the same keys, so a report written by toJson can be read back by parse.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class EventReport implements Serializable {
    private int eventId;
    private int type;
    private int subType;
    private int fromAppId;
    private int toAppId;
    private int adId;
    private int adType;
    private String ubit;
    private long startTime;
    private long endTime;

    public int getSubType() {
        return subType;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUbit(String ubit) {
        this.ubit = ubit;
    }

    public int getFromAppId() {
        return fromAppId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean parse(String data) {
        int eventId, type, subType, fromAppId, toAppId, adId, adType;
        String ubit;
        long startTime, endTime;
        try {
            JSONObject json = new JSONObject(data);
            // Every key is required except adtype, which defaults to 0. A single missing key, for
            // example e_time, makes parse return false and leaves all fields as they were.
            eventId = json.getInt("event_id");
            type = json.getInt("type");
            subType = json.getInt("sub_type");
            fromAppId = json.getInt("from_appid");
            toAppId = json.getInt("to_appid");
            adId = json.getInt("adid");
            adType = json.has("adtype") ? json.getInt("adtype") : 0;
            ubit = json.getString("ubit");
            startTime = json.getLong("s_time");
            endTime = json.getLong("e_time");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // The fields are assigned only after the full read, so a failed parse never leaves a mix
        // of old and new values.
        this.eventId = eventId;
        this.type = type;
        this.subType = subType;
        this.fromAppId = fromAppId;
        this.toAppId = toAppId;
        this.adId = adId;
        this.adType = adType;
        this.ubit = ubit;
        this.startTime = startTime;
        this.endTime = endTime;

        return true;
    }

    public int getToAppId() {
        return toAppId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            // Numbers are always written, as 0 when never set. A null ubit is dropped by put, and
            // parse would then reject the result because ubit is required.
            json.put("event_id", this.eventId).put("type", this.type)
                    .put("sub_type", this.subType)
                    .put("from_appid", this.fromAppId)
                    .put("to_appid", this.toAppId).put("adid", this.adId)
                    .put("adtype", this.adType).put("ubit", this.ubit)
                    .put("s_time", this.startTime).put("e_time", this.endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setFromAppId(int fromAppId) {
        this.fromAppId = fromAppId;
    }

    public void setToAppId(int toAppId) {
        this.toAppId = toAppId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }
}
