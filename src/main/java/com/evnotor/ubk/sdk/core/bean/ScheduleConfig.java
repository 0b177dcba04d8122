/*
 * Holds a schedule: whether it is on, a time string, and a list of day numbers kept in ascending
 * order. parse builds the day list through addDay, and toJson writes it back in the same {"day":n}
 * form.
 */
package com.evnotor.ubk.sdk.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ScheduleConfig implements Serializable{
	private boolean on;//是否开启
	private String time;//定时
	private List days;//日
    
	// 按升序插入
	private void addDay(int day) {
	    if (this.days.size() == 0) {
	      this.days.add(Integer.valueOf(day));
	      return;
	    }
	    for (int i = 0; i < this.days.size(); i++) {
	      if (day < ((Integer)this.days.get(i)).intValue()) {
	        this.days.add(i, Integer.valueOf(day));
	        break;
	      }
	      if (i >= this.days.size() - 1) {
	        this.days.add(Integer.valueOf(day));
	        break;
	      }
	    }
	}

	//获取日期列表
	public List getDays() {
		return this.days;
	}

	public boolean parse(String data) {
	    if ((data == null) || (data.equals(""))) {
	    	return false;
	    } 
	    
	    List days = new ArrayList();
	    String time;    
	    try {
	      JSONObject json = new JSONObject(data);
	      // on is written to the object at once, and days is replaced before the loop. A later
	      // failure therefore leaves those two changed, while time keeps its old value.
	      this.on = json.getBoolean("on");     
	       
	      JSONArray array = json.getJSONArray("days");
	      // addDay fills this.days
	      this.days = days;
	      if ((array != null) && (array.length() != 0)) {      	
	         for (int i = 0; i < array.length(); i++) {
	        	 JSONObject json2 = array.getJSONObject(i);
		         // Each array entry must be an object with an int day. The input order does not
		         // matter: days given as 5, 1, 3 are stored as [1,3,5].
		         int day =  json2.getInt("day");
		         addDay(day);
	         }
	       }    
	       time = json.getString("time");	       
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    this.time = time;
	    this.days = days;
	    return true;
  }

  public String toJsonString() {
    return toJson().toString();
  }

  public Object toJson() {
    JSONObject json = new JSONObject();
    try {
      // Written in the form parse reads: "on", "days" as [{"day":n}] and "time".
      json.put("on", this.on);
      json.put("time", this.time);
      JSONArray dayArray = new JSONArray();
      // Days are written in their stored order, so after a parse they come out ascending.
      if (this.days != null) {
        Iterator iterator = this.days.iterator();
        while (iterator.hasNext()) {
          Integer day = (Integer)iterator.next();
          dayArray.put(new JSONObject().put("day", day));
        }
      }
      json.put("days", dayArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return json;
  }

  public boolean isOn() {
    return this.on;
  }
}
