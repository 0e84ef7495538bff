/*
 * Reads a menu id and its notification count from a JSON object, keeping an empty string for a key
 * that is missing or JSON null.
 */
package com.obrevik.android.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuCountVO {
	public String menu_id		= "";
	public String noti_cnt		= "";
	
	public MenuCountVO(JSONObject json) throws JSONException {
		if(!json.isNull("menu_id")) this.menu_id	= json.getString("menu_id");
		if(!json.isNull("noti_cnt")) this.noti_cnt	= json.getString("noti_cnt");
	}
}
