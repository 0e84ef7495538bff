/*
 * Holds one menu entry as eight strings and moves it between JSON and fields under identical key
 * names. A key that is absent or null in the source keeps the empty-string default, so
 * getJSONObject writes that key as an empty string rather than dropping it.
 */
package com.obrevik.android.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemVO {
	public String no		= "";
	public String title		= "";
	public String icon		= "";
	public String link		= "";
	public String noti_cnt	= "";
	public String noti_yn	= "";
	public String menu_id	= "";
	public String sync		= "";
	
	public MenuItemVO() {
		
	};
	public MenuItemVO(JSONObject json) throws JSONException {
		if(!json.isNull("no")) this.no = json.getString("no");
		if(!json.isNull("title")) this.title = json.getString("title");
		if(!json.isNull("icon")) this.icon = json.getString("icon");
		if(!json.isNull("link")) this.link = json.getString("link");
		if(!json.isNull("noti_cnt")) this.noti_cnt = json.getString("noti_cnt");
		if(!json.isNull("noti_yn")) this.noti_yn = json.getString("noti_yn");
		if(!json.isNull("menu_id")) this.menu_id = json.getString("menu_id");
		// The sync value is also printed to standard output in brackets, so empty or space-padded
		// values stay visible; a value of Y prints sync : [Y].
		if(!json.isNull("sync")) {
			this.sync = json.getString("sync");
			System.out.println("sync : ["+this.sync+"]");
		}
	}
	/**
	 * Writes all eight fields, including ones that were never in the source JSON, because their
	 * defaults are empty strings rather than null.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("no",			no);
		json.put("title",		title);
		json.put("icon",		icon);
		json.put("link",		link);
		json.put("noti_cnt",	noti_cnt);
		json.put("noti_yn",		noti_yn);
		json.put("menu_id",		menu_id);
		json.put("sync",		sync);
		
		return json;
	}
}
