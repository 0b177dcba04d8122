/*
 * Parses a JSON object with a timestamp and an applist array into a timestamp and a list of
 * AppBean, one per array entry, and replaces both only when the whole read succeeds.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class AppListResponse implements Serializable{
	private long timestamp;  
    private List appList; 
    
    //获取时间戳
    public long getTimestamp() {
		return timestamp;
	}

    //解析内容
	public boolean parse(String data){
		long tstamp;
		List lApp =  new ArrayList();
		try {
			JSONObject json = new JSONObject(data);
			tstamp  = json.getLong("timestamp");
			JSONArray appArray = json.getJSONArray("applist");
			for( int i = 0; i< appArray.length(); i++){
				// Each array entry must be a JSON object, which is passed to AppBean as its string
				// form.
				JSONObject app = (JSONObject) appArray.get(i);
				AppBean app2 = new AppBean();
				app2.parseJson(app.toString());
				lApp.add(app2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Until a parse succeeds, getAppList returns null.
		timestamp = tstamp;
		appList = lApp;
		return true;
	}

	//获取应用列表
	public List getAppList() {
		return appList;
	}
}
