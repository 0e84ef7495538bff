/*
 * Base parser for server responses: it keeps the whole JSON as text, extracts the data object, and
 * reads return_code and return_message from it. Subclasses then read their own fields from data or
 * from the top level.
 */
package com.obrevik.android.vo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseVO {
	
	public final String SUCCESS_CODE = "SC";
	public final String FAIL_CODE = "FA";
	
	public String return_code = "";
	public String return_message = "";
	public int sessionId = 0;
	
	public String result = "";		
	public JSONObject data = null;			
	
	public boolean isSuccessReturn = false;
	
	public ResponseVO() {
		super();
	}
	
	public ResponseVO(JSONObject jsonObject) throws JSONException {
		this.result = jsonObject.toString();
		
		if( !jsonObject.isNull("data") ) {
			this.data = jsonObject.getJSONObject("data");
			
			if( !this.data.isNull("return_code") ) {
				this.return_code = data.getString("return_code");
				// A code counts as success when it begins with "SC", so "SC01" sets
				// isSuccessReturn; a missing data object or code leaves it false.
				if( this.return_code != null && this.return_code.startsWith(SUCCESS_CODE) ) {
					this.isSuccessReturn = true;
				}
			}
			
			if( !this.data.isNull("return_message") ) 	this.return_message = data.getString("return_message");
		}
	}
}
