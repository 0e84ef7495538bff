/*
 * Builds a LOGOUT request that carries the session and device fields RequestVO read from
 * preferences, nested as jsonData.common.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogoutVO extends RequestVO {
	public RequestLogoutVO(BaseActivity baseActivity) {
		super(baseActivity);
		request_type = "LOGOUT";
	}
	
	public String getParameter() {
		JSONObject parameter = new JSONObject();
		try {
			JSONObject common 			= getCommonObject();
			common.put("request_type",	request_type);
			
			JSONObject jsonData			= new JSONObject();
			jsonData.put("common",		common);
			
			parameter.put("jsonData",	jsonData);
		} catch (JSONException je) {
			
		}
		// If a JSONException occurs, nothing has been put into parameter yet, so the caller gets
		// {}.
		return parameter.toString();
	}
}
