/*
 * Parses an update-count response: MenuCountVO items come from the top-level count_list array, and
 * the foot skin color and user language strings come from the base class's data object.
 */
package com.obrevik.android.vo.response;

import com.obrevik.android.vo.MenuCountVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetUpdateCountVO extends ResponseVO {
	
	public MenuCountVO[] menuCountArray = null;
	
	public String foot_skin_color = "";		
	public String user_language = "";		
	
	public ResponseGetUpdateCountVO() {
		super();
	}
	
	public ResponseGetUpdateCountVO(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		// Starts as an empty array, so callers get length zero rather than null when count_list is
		// absent or null.
		this.menuCountArray = new MenuCountVO[0];
		
		if( !jsonObject.isNull("count_list") ) {
			JSONArray menuCountJsonArray = jsonObject.getJSONArray("count_list");
			int cnt_array = menuCountJsonArray.length();
			
			this.menuCountArray = new MenuCountVO[cnt_array];
			
			for( int i=0; i<cnt_array; i++ ) {
				JSONObject tmpJsonObject = menuCountJsonArray.getJSONObject(i);
				MenuCountVO menuCountVO = new MenuCountVO(tmpJsonObject);
				this.menuCountArray[i] = menuCountVO;
			}
		}
		
		if(this.data != null) {
			if( !this.data.isNull("foot_skin_color") ) 	this.foot_skin_color = this.data.getString("foot_skin_color");
			if( !this.data.isNull("user_language") ) 	this.user_language = this.data.getString("user_language");
		}
	}
}
