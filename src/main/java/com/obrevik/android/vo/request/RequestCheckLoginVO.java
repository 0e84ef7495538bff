/*
 * Builds a login request whose credentials come from the caller rather than from stored
 * preferences. It adds them and the auto-login flag to the common block under jsonData.common.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;
import com.obrevik.android.common.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckLoginVO extends RequestVO {
	public String auto_login_YN = "N";
	
	public RequestCheckLoginVO(BaseActivity baseActivity, String id, String pwd, boolean isAuto) {
		super(baseActivity);
		// Overwrites the user_id and user_pwd that the superclass read from preferences, so the
		// values passed in are the ones sent.
		user_id	= id;
		user_pwd	= pwd;
		// Only a masked placeholder is logged, not the password.
		SLog.d("pwd", "user_pwd : ***");
		auto_login_YN	= isAuto ? "Y" : "N"; 
		request_type	= "LOGIN";
	}
	
	public String getParameter() {
		JSONObject parameter = new JSONObject();
		try {
			JSONObject common 			= getCommonObject();
			common.put("request_type",	request_type);
			common.put("user_id",		user_id);
			// getCommonObject already wrote user_id and user_pwd from these same fields, so these
			// puts write the same values again.
			common.put("user_pwd",		user_pwd);
			common.put("auto_login_YN",	auto_login_YN);
			
			JSONObject jsonData			= new JSONObject();
			jsonData.put("common",		common);
			
			parameter.put("jsonData",	jsonData);
			
		} catch (JSONException je) {
			
		}
		
		return parameter.toString();
	}
}
