/*
 * Builds the version-check request, which is the shared common block from RequestVO with
 * request_type VERSION, nested as jsonData.common and returned as a JSON string.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckAppVersionVO extends RequestVO{
	public RequestCheckAppVersionVO(BaseActivity baseActivity) {
		super(baseActivity);
		request_type = "VERSION";
		// Clears the server URL that the superclass loaded from preferences, so the common block
		// sends an empty request_url.
		request_url = "";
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
		
		return parameter.toString();
	}
}
