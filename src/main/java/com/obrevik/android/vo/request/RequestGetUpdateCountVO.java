/*
 * Builds an UPDATE request made of the common block plus a count_list array, nested together under
 * jsonData and returned as a JSON string.
 */
package com.obrevik.android.vo.request;

import com.obrevik.android.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetUpdateCountVO extends RequestVO {
	public RequestGetUpdateCountVO(BaseActivity baseActivity) {
		super(baseActivity);
		request_type = "UPDATE";
	}

	public String getParameter() {
		JSONObject parameter = new JSONObject();        
		try {
			JSONObject common 			= getCommonObject();
			common.put("request_type",	request_type);
            JSONObject jsonData         = new JSONObject();
            jsonData.put("common",      common);
            // count_list is always sent empty, so the body has the form
            // {jsonData:{common:{...},count_list:[]}}.
            JSONArray countList = new JSONArray();
            jsonData.put("count_list", countList);
            
            parameter.put("jsonData",   jsonData);
		} catch (JSONException je) {
		}
		
		return parameter.toString();
	}
	
	
}
