/*
 * Parses a version-check response: after the base constructor pulls out the "data" object, it
 * copies the server version, device version and download URL from it. Each field stays an empty
 * string when its key is missing or null.
 */
package com.obrevik.android.vo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCheckAppVersionVO extends ResponseVO {
	public String download_url = "";			
	public String server_app_version = "";		
	public String device_app_version = "";		
		
	public ResponseCheckAppVersionVO() {
		super();
	}
	
	public ResponseCheckAppVersionVO(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		if(data != null) {
			if( !data.isNull("server_app_version") ) this.server_app_version = data.getString("server_app_version");
			if( !data.isNull("device_app_version") ) this.device_app_version = data.getString("device_app_version");
			if( !data.isNull("download_url") ) this.download_url = data.getString("download_url");
		}
	}
}
