/*
 * Keeps a map from utype number to status number and moves it between memory, a JSON array of
 * objects with utype and status keys, and an encrypted preference entry. initAndSave builds the
 * default map and stores it; parseJson refills the map from a JSON array.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.content.Context;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.PreferenceUtil;
import com.evnotor.ubk.sdk.util.SignatureUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UbitActiveBean implements Serializable {

    /**
     * Keys and values are boxed Integers. The field is null until initAndSave, setStatusMap or a
     * parse of a non-empty array sets it.
     */
    private Map statusMap;


    public Map getStatusMap() {
        return statusMap;
    }

    /**
     * Replaces any current map with types 1 through 5, all at status 0. It then stores the JSON
     * text, encrypted with the app key's bytes in the platform default charset, under ubit_active
     * / ubit_active_list, overwriting any saved state.
     */
    public void initAndSave(Context context) {
        statusMap = new HashMap();
        int[] ubitType = {1, 2, 3, 4, 5};
        int count = ubitType.length;
        for (int i = 0; i < count; ++i) {
            statusMap.put(ubitType[i], 0);
        }
        PreferenceUtil.putPreference(context, "ubit_active", "ubit_active_list",
                SignatureUtil.encrypt(toJson(), DeviceInfoUtil.getAppKey(context).getBytes()));
        LogUtil.debug("UBK", "ubit_init");
    }

    public void setStatusMap(Map statusMap) {
        this.statusMap = statusMap;
    }

    /**
     * An empty or null string returns false. A valid but empty array returns true and leaves the
     * map untouched; a non-empty one clears it first, and a repeated utype keeps the last status.
     */
    public boolean parseJson(String json) {
        boolean result = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() != 0) {
                    if (this.statusMap == null) {
                        this.statusMap = new HashMap();
                    } else {
                        this.statusMap.clear();
                    }

                    // The map is already cleared before this loop, so a bad item partway leaves
                    // only the items before it, and the call returns false.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        this.statusMap.put(Integer.valueOf(item.getInt("utype")), Integer.valueOf(item.getInt("status")));
                    }
                }

                result = true;
            } catch (JSONException e) {
                LogUtil.warn("UBK", e.getMessage() + "");
                result = false;
            }
        }

        return result;
    }

    public String toJson() {
        return this.toJsonArray().toString();
    }

    /**
     * Returns null when a put fails, so toJson then throws a
     * NullPointerException. statusMap must not be null.
     */
    public Object toJsonArray() {
        // HashMap iteration order is unspecified, so the array order need not follow utype order.
        JSONArray array = new JSONArray();
        if (!this.statusMap.isEmpty()) {
            Iterator iterator = this.statusMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                JSONObject item = new JSONObject();

                try {
                    item.put("utype", entry.getKey());
                    item.put("status", entry.getValue());
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return array;
        }

        return array;
    }


}
