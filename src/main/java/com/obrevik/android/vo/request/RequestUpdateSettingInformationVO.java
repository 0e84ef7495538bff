/*
 * Builds a settings update request in one of two forms. ENV_UPDATE carries the auto-login and
 * notification switches. MENU_UPDATE carries the same switches and also names one menu and whether
 * its notifications are on. getParameter sends the common block, a setting object and a
 * one-element noti_menu array together under jsonData.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateSettingInformationVO extends RequestVO {
	public String auto_login_YN			= "N";
	public String notification_YN		= "N";
	/**
	 * Sent unchanged in every request, because neither constructor assigns it.
	 */
	public String notification_TYPE		= "TYPE";
	public String menu_id				= "";
	public String noti_yn				= "";
	
	public RequestUpdateSettingInformationVO(BaseActivity baseActivity, boolean isAuto, boolean isNoti) {
		super(baseActivity);
		request_type	= "ENV_UPDATE";
		// A true flag becomes Y, and false keeps the N default, so passing false never sends
		// anything but N.
		auto_login_YN	= isAuto ? "Y" : auto_login_YN;
		notification_YN	= isNoti ? "Y" : notification_YN;
	}
	
	public RequestUpdateSettingInformationVO(BaseActivity baseActivity, boolean isAuto, boolean isNoti,
			String menu_id, boolean noti_yn) {
		super(baseActivity);
		request_type	= "MENU_UPDATE";
		auto_login_YN	= isAuto ? "Y" : auto_login_YN;
		notification_YN	= isNoti ? "Y" : notification_YN;
		this.menu_id	= menu_id;
		// The boolean is mapped to Y or N here, while in the other constructor noti_yn stays an
		// empty string.
		this.noti_yn	= noti_yn ? "Y" : "N";
	}
	
	public String getParameter() {
		JSONObject parameter = new JSONObject();
		
		try {
			JSONObject common			= getCommonObject();
			common.put("request_type",	request_type);
			
			JSONObject setting			= new JSONObject();
			setting.put("auto_login_YN",		auto_login_YN);
			setting.put("notification_YN",		notification_YN);
			setting.put("notification_TYPE",	notification_TYPE);
			
			// The noti_menu entry is written even for ENV_UPDATE, where menu_id and noti_yn are
			// still empty, giving noti_menu:[{menu_id:"",noti_yn:""}].
			JSONObject noti_menu		= new JSONObject();
			noti_menu.put("menu_id",	menu_id);
			noti_menu.put("noti_yn",	noti_yn);
			JSONArray noti_menu_array	= new JSONArray();
			noti_menu_array.put(noti_menu);
			
			JSONObject jsonData			= new JSONObject();
			jsonData.put("common",		common);
			jsonData.put("setting",		setting);
			jsonData.put("noti_menu",	noti_menu_array);
			
			parameter.put("jsonData",	jsonData);
				
				
		} catch (JSONException je) {
			
		}
		
		return parameter.toString();
	}
}
