/*
 * Parses a schedule sync response into EventItemVO objects from the event_list array inside data.
 * Along the way it writes the raw response and the item count to the debug log.
 */
package com.obrevik.android.vo.response;

import android.util.Log;

import com.obrevik.android.vo.EventItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSchSyncFromVO extends ResponseVO {
	public EventItemVO[] eventArray = null;		
	
	public ResponseSchSyncFromVO() {
		super();
	}
	
	public ResponseSchSyncFromVO(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		
		Log.d("eventVo","ResponseSchSyncFromVO");
		Log.d("eventVo",jsonObject.toString());
		
		
		// Empty by default, so eventArray is never null after this constructor, even when data or
		// event_list is missing.
		this.eventArray = new EventItemVO[0];
		
		if( this.data != null && !this.data.isNull("event_list") ) {
			
			Log.d("eventVo","!jsonObject.isNull");
			
			
			JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("event_list");
			int cnt_array = jsonArray.length();
			
			
			Log.d("eventVo","size : "+cnt_array);
			
			
			this.eventArray = new EventItemVO[cnt_array];
			
			for( int i=0; i < cnt_array; i++ ) {
				JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
				EventItemVO eventVO = new EventItemVO(tmpJsonObject);
				this.eventArray[i] = eventVO;
			}
		}
	}
}
