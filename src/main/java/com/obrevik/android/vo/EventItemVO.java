/*
 * Holds one calendar event as six strings and converts it to and from a JSON object under the same
 * six key names. An object read by the JSON constructor and written back by getJSONObject keeps
 * each non-null value under its original key.
 */
package com.obrevik.android.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class EventItemVO {
	public String eventIdentifier;
	public String calendarIdentifier;
	public String title;
	public String startDate;
	public String endDate;
	public String rrule;

	public EventItemVO() {
		
	};
	/**
	 * A key that is missing or holds JSON null makes isNull return true, so that field stays null
	 * instead of getString throwing.
	 */
	public EventItemVO(JSONObject json) throws JSONException {
		if(!json.isNull("eventIdentifier")) this.eventIdentifier = json.getString("eventIdentifier");
		if(!json.isNull("calendarIdentifier")) this.calendarIdentifier = json.getString("calendarIdentifier");
		if(!json.isNull("title")) this.title = json.getString("title");
		if(!json.isNull("startDate")) this.startDate = json.getString("startDate");
		if(!json.isNull("endDate")) this.endDate = json.getString("endDate");
		if(!json.isNull("rrule")) this.rrule = json.getString("rrule");
	}
	/**
	 * A field still null is passed to put, which removes the key, so unset fields are left out of
	 * the output.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("eventIdentifier", eventIdentifier);
		json.put("calendarIdentifier", calendarIdentifier);
		json.put("title",			title);
		json.put("startDate",		startDate);
		json.put("endDate",			endDate);
		json.put("rrule",			rrule);
		
		return json;
	}
}
