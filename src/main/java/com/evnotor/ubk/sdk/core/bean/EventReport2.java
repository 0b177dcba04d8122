/*
 * Wraps a numeric id and a list of EventReport entries, parsing them from a JSON object with id
 * and event_list keys and writing the same shape back.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReport2 implements Serializable {

	private long id;

	private List<EventReport> eventList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setEventList(List<EventReport> eventList) {
		this.eventList = eventList;
	}

	/**
	 * Both keys are required. A missing key or a non-object array entry throws JSONException and
	 * returns false with the fields untouched, since they are assigned only after the loop.
	 */
	public boolean fromJson(String json) {
		long id = 0L;
		List<EventReport> eventList = new ArrayList<EventReport>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			id = jsonObject.getLong("id");
			JSONArray jsonArray = jsonObject.getJSONArray("event_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				EventReport eventReport = new EventReport();
				// Entries whose parse returns false are dropped silently rather than failing the
				// whole call.
				if (eventReport.parse(jo.toString())) {
					eventList.add(eventReport);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		this.id = id;
		this.eventList = eventList;

		return true;
	}

	public List<EventReport> getEventList() {
		return this.eventList;
	}

	public String toJsonString() {
		return toJsonObj().toString();
	}

	public Object toJsonObj() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonEventArray = new JSONArray();
		try {
			// A null or empty list still produces an empty event_list array, and id is always
			// written.
			if (this.eventList != null && this.eventList.size() > 0) {
				for (int i = 0; i < this.eventList.size(); i++) {
					jsonEventArray.put(i, this.eventList.get(i).toJson());
				}
			}
			jsonObject.put("id", this.id).put("event_list", jsonEventArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
