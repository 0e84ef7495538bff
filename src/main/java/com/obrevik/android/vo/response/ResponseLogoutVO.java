/*
 * Wraps a logout response; it adds no fields and relies on ResponseVO for return code parsing.
 */
package com.obrevik.android.vo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLogoutVO extends ResponseVO {
	public ResponseLogoutVO() {
		super();
	}
	
	public ResponseLogoutVO(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
}
