/*
 * Parses a settings response. The top-level setting object supplies the auto-login, notification
 * and notification-type values, and the top-level noti_menu array becomes MenuItemVO entries;
 * neither is read from data.
 */
package com.obrevik.android.vo.response;

import com.obrevik.android.vo.MenuItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSettingInformationVO extends ResponseVO {

	/**
	 * The defaults "N", "N" and "TYPE" remain when the setting object or an individual key is
	 * absent or null.
	 */
	public String auto_login_YN = "N";			
	public String notification_YN = "N";		
	public String notification_TYPE = "TYPE";		
	
	/**
	 * Stays null rather than empty when noti_menu is absent or null, unlike the zero-length
	 * defaults used by the sibling responses.
	 */
	public MenuItemVO[] notiMenuUseArray = null;

	public ResponseSettingInformationVO() {
		super();
	}
	
	public ResponseSettingInformationVO(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		if(!jsonObject.isNull("setting")) {
			JSONObject settingVO = jsonObject.getJSONObject("setting");
			
			if( !settingVO.isNull("auto_login_YN") ) 		this.auto_login_YN = settingVO.getString("auto_login_YN");
			if( !settingVO.isNull("notification_YN") ) 		this.notification_YN = settingVO.getString("notification_YN");
			if( !settingVO.isNull("notification_TYPE") ) 	this.notification_TYPE = settingVO.getString("notification_TYPE");
		}
		
		if(!jsonObject.isNull("noti_menu")) {
			JSONArray menuArray = jsonObject.getJSONArray("noti_menu");
			
			int cnt_array = menuArray.length();
			this.notiMenuUseArray = new MenuItemVO[cnt_array];
			
			for( int i=0; i<cnt_array; i++ ) {
				JSONObject tmpJsonObject = menuArray.getJSONObject(i);
				MenuItemVO menuItemVO = new MenuItemVO(tmpJsonObject);
				this.notiMenuUseArray[i] = menuItemVO;
			}
		}
	}
}
