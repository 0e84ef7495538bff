/*
 * Serves as the base for the request objects. Its BaseActivity constructor fills the shared fields
 * from stored preferences, the app version name, the OS release and the current time.
 * getCommonObject copies these fields into the common JSON block, which each subclass shown wraps
 * under jsonData in getParameter. Subclasses call super first and then set request_type, and may
 * overwrite other fields, before getParameter reads them.
 */
package com.obrevik.android.vo.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.obrevik.android.activity.BaseActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVO {
	public String user_id			= "";
	public String user_pwd			= "";
	public String model			= "";
	public String manufacturer		= "";
	public String serial_number		= "";
	public String device_token		= "";
	public String device_os_version	= "";
	public String device_app_version = "";
	public String session_id		= "";
	public String request_type		= "";
	public String request_date		= "";
	
	public String request_url		= "";
	
	public String dType				= "";
	
	/**
	 * Leaves every field as an empty string; the subclasses here all call the preference-loading
	 * constructor instead.
	 */
	public RequestVO() {
		// nothing to do
	}
	
	public RequestVO(BaseActivity baseActivity) {
		Context context = baseActivity.getApplicationContext();
		
		this.user_id		= ObrevikPreferences.getString(context, "userId");
		this.user_pwd		= ObrevikPreferences.getString(context, "userPassword");
		this.model			= ObrevikPreferences.getString(context, "model");
		this.manufacturer	= ObrevikPreferences.getString(context, "manufacturer");
		this.serial_number	= ObrevikPreferences.getString(context, "seiralNumber");
		this.device_token	= ObrevikPreferences.getString(context, "pushToken");
		this.device_app_version = new CommonUtil().getVersionName(baseActivity);
		this.device_os_version = Build.VERSION.RELEASE;
		// The construction time in milliseconds, written as a decimal string, so it records when
		// the object was built rather than when it was sent.
		this.request_date = String.valueOf(System.currentTimeMillis());
		this.request_url = ObrevikPreferences.getString(context, "serverUrl");
		this.session_id = ObrevikPreferences.getString(context, "sessionId");
		
		this.dType			= "android_app";
	}
	
	/**
	 * Writes a key for every shared field, including user_pwd, so each request that uses this
	 * block carries the stored password.
	 */
	protected JSONObject getCommonObject() throws JSONException {
		JSONObject commonJSON = new JSONObject();
		
		commonJSON.put("user_id",			user_id);
		commonJSON.put("user_pwd",			user_pwd);
		commonJSON.put("model",				model);
		commonJSON.put("manufacturer",		manufacturer);
		commonJSON.put("serial_number",		serial_number);
		commonJSON.put("device_token",		device_token);
		commonJSON.put("device_app_version", device_app_version);
		commonJSON.put("device_os_version",	device_os_version);
		commonJSON.put("request_date",		request_date);
		commonJSON.put("request_url",		request_url);
		commonJSON.put("session_id",		session_id);
		commonJSON.put("dType",				dType);
		
		return commonJSON;
	}
	
	/**
	 * Returns true only when user_pwd is non-empty; TextUtils.isEmpty treats null and an empty
	 * string alike, so both give false.
	 */
	public boolean checkNotNetwork() {
		
		if ( TextUtils.isEmpty( user_pwd ) ) {
			return false;
		} else {
			return true;
		}
		
	}
}
