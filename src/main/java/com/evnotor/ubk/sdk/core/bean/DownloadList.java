/*
 * Keeps a list of DownloadItem objects and converts it to and from a JSON object of the form
 * {"down_list":[...]}. Each entry is written and read by DownloadItem itself.
 */
package com.evnotor.ubk.sdk.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class DownloadList implements Serializable {
	private List downloadList = new ArrayList();

	public List getDownloadList() {
		return this.downloadList;
	}

	public boolean parse(String data) {
		// Empty or null input returns false and keeps the current list.
		if(TextUtils.isEmpty(data)) {
			return false;
		} 
		List downloadlist = new ArrayList();
		try {
			JSONObject json = new JSONObject(data);
	        // A missing down_list key throws, so parse returns false and again leaves the list
	        // unchanged.
	        JSONArray downListArray = json.getJSONArray("down_list");
	      
	        for (int i = 0; i < downListArray.length(); i++) {
	            JSONObject down = (JSONObject)downListArray.get(i);
	            DownloadItem download = new DownloadItem();
	            // An entry that fails to parse is skipped rather than added with default fields.
	            if (download.parse(down.toString())) {
	                downloadlist.add(download);
	            }
	        }		
	      
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		this.downloadList = downloadlist;
		return true;
	}

	public String toJsonString() {
		return toJson().toString();
	}
	
	public Object toJson() {
		JSONObject json =  new JSONObject();
		JSONArray appList = new JSONArray();
		try {
			// An empty list writes {"down_list":[]}, which parse reads back as an empty list.
			// Every element must be a DownloadItem, as the cast below requires.
			if( this.downloadList != null) {
				for( int i = 0; i < this.downloadList.size(); i++) {
					Object json2 = ((DownloadItem)downloadList.get(i)).toJson();
					appList.put(i, json2);
				}
			}			
			json.put("down_list", appList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
