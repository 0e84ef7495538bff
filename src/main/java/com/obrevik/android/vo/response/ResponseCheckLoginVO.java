/*
 * Holds a login-check response and the foot, left and top menu lists it carries. The JSON
 * constructor copies user and session strings out of data and gathers any top-level menu arrays
 * into menuObject without building items. The string constructor instead goes through
 * parseMenuArray, which turns a menu JSON string into MenuItemVO arrays.
 * getStrVisibleBottomMenuArray reads menuObject again to build a slash-joined list of foot menu
 * ids, so it works after either constructor whenever menuObject holds a foot_menu array.
 */
package com.obrevik.android.vo.response;

import android.content.Context;

import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.vo.MenuItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCheckLoginVO extends ResponseVO {
	public String user_name = "";				
	public String user_position = "";		
	public String user_part = "";			
	public String session_id = "";			
	public String refresh_period = "";		
	public String obrevik_version = "";		
	public String foot_skin_color = "";		
	public String user_language = "";		
	
	/**
	 * These stay null unless parseMenuArray ran and found the matching key; the JSON constructor
	 * never fills them.
	 */
	public MenuItemVO[] footMenuArray = null;
	public MenuItemVO[] leftMenuArray = null;
	public MenuItemVO[] topMenuArray = null;
	/**
	 * Raw menu JSON keyed by foot_menu, left_menu and top_menu, set by either constructor and read
	 * by getStrVisibleBottomMenuArray.
	 */
	public JSONObject menuObject = null;
		
	public ResponseCheckLoginVO() {
		super();
	}
	
	/**
	 * Builds only the menu state from a JSON string; the user and session fields stay empty, and
	 * data stays null because the no-argument base constructor is used.
	 */
	public ResponseCheckLoginVO(String str_menuList) {
		super();
		
		this.
		parseMenuArray(str_menuList);
	}
	
	public ResponseCheckLoginVO(JSONObject jsonObject ) throws JSONException {
		super(jsonObject);
		
		// Created before any key checks, so menuObject is never null after this constructor, even
		// when no menu key is present.
		this.menuObject = new JSONObject();
		
		if(this.data != null) {
			if( !this.data.isNull("user_name") ) 		this.user_name = this.data.getString("user_name");
			if( !this.data.isNull("user_position") ) 	this.user_position = this.data.getString("user_position");
			if( !this.data.isNull("user_part") ) 		this.user_part = this.data.getString("user_part");
			if( !this.data.isNull("session_id") ) 		this.session_id = this.data.getString("session_id");
			if( !this.data.isNull("refresh_period") ) 	this.refresh_period = this.data.getString("refresh_period");
			if( !this.data.isNull("obrevik_version") ) 	this.obrevik_version = this.data.getString("obrevik_version");
			if( !this.data.isNull("foot_skin_color") ) 	this.foot_skin_color = this.data.getString("foot_skin_color");
			if( !this.data.isNull("user_language") ) 	this.user_language = this.data.getString("user_language");
		}
		
		
		// Menu arrays are read from the top level of the response, not from data, and are stored
		// unparsed.
		if( !jsonObject.isNull("foot_menu") ) {
			JSONArray menuArray = jsonObject.getJSONArray("foot_menu");
			if( menuArray != null) {
				this.menuObject.put("foot_menu", menuArray);
			}
		}
		
		if( !jsonObject.isNull("left_menu") ) {
			JSONArray menuArray = jsonObject.getJSONArray("left_menu");
			if( menuArray != null) {
				this.menuObject.put("left_menu", menuArray);
			}
		}
		
		if( !jsonObject.isNull("top_menu") ) {
			JSONArray menuArray = jsonObject.getJSONArray("top_menu");
			if( menuArray != null) {
				this.menuObject.put("top_menu", menuArray);
			}
		}
	}
	
	/**
	 * Replaces menuObject with the parsed string and fills each array whose key is present, sized
	 * to the JSON array length; a key that is absent or null leaves its array null.
	 */
	public void parseMenuArray(String str_menuList) {
		// Any JSON error, such as an unparseable string or a non-object element, ends parsing
		// silently; arrays already filled keep their items, and the array being filled keeps null
		// slots after the failing index.
		try {
			this.menuObject = new JSONObject(str_menuList);
			
			JSONArray tmp_array;
			int cnt_array;
			
			if( !this.menuObject.isNull("foot_menu") ) {
				tmp_array = this.menuObject.getJSONArray("foot_menu");
				if( tmp_array != null) {
					cnt_array = tmp_array.length();
					this.footMenuArray = new MenuItemVO[cnt_array];
					
					JSONObject tmpJsonObject = null;
					MenuItemVO menuItemVO = null;
					for( int i=0; i < cnt_array; i++ ) {
						tmpJsonObject = tmp_array.getJSONObject(i);
						menuItemVO = new MenuItemVO(tmpJsonObject);
						this.footMenuArray[i] = menuItemVO;
					}
				}
			}
			
			if( !this.menuObject.isNull("left_menu") ) {
				tmp_array = this.menuObject.getJSONArray("left_menu");
				if( tmp_array != null) {
					cnt_array = tmp_array.length();
					this.leftMenuArray = new MenuItemVO[cnt_array];
					
					JSONObject tmpJsonObject = null;
					MenuItemVO menuItemVO = null;
					for( int i=0; i < cnt_array; i++ ) {
						tmpJsonObject = tmp_array.getJSONObject(i);
						menuItemVO = new MenuItemVO(tmpJsonObject);
						this.leftMenuArray[i] = menuItemVO;
					}
				}
			}
			
			if( !this.menuObject.isNull("top_menu") ) {
				tmp_array = this.menuObject.getJSONArray("top_menu");
				if( tmp_array != null) {
					cnt_array = tmp_array.length();
					this.topMenuArray = new MenuItemVO[cnt_array];
					
					JSONObject tmpJsonObject = null;
					MenuItemVO menuItemVO = null;
					for( int i=0; i < cnt_array; i++ ) {
						tmpJsonObject = tmp_array.getJSONObject(i);
						menuItemVO = new MenuItemVO(tmpJsonObject);
						this.topMenuArray[i] = menuItemVO;
					}
				}
			}
		} catch (JSONException e) {
		}
	}
	
	
	
	// Returns the ids of the foot menu items joined by "/".
	public String getStrVisibleBottomMenuArray(Context ctx) {
		
		// Starts empty, so a null menuObject or a missing foot_menu key returns "".
		String str_menuIds = "";
		
		ObrevikPreferences.getInt(ctx, "obrevikVersion");
		
		
		JSONObject tmpJsonObject;
		MenuItemVO menuItemVO;
		JSONArray tmpJsonArray;
		
		if( this.menuObject != null) {
			try {
				if( !this.menuObject.isNull("foot_menu") ) {
			
					tmpJsonArray = this.menuObject.getJSONArray("foot_menu");
					if( tmpJsonArray != null) {
						int cnt_array = tmpJsonArray.length();
					
						// Example: items with menu_id 3 and 7 build "3/7/", and the trailing slash
						// is then trimmed to give "3/7".
						for( int i=0; i < cnt_array; i++ ) {
							tmpJsonObject = tmpJsonArray.getJSONObject(i);
							menuItemVO = new MenuItemVO(tmpJsonObject);
							
							str_menuIds += menuItemVO.menu_id + "/";
						}
						
						// The check means an empty foot_menu array returns "" rather than trimming
						// a character that isn't there.
						if( str_menuIds.endsWith("/") ) {
							str_menuIds = str_menuIds.substring(0, str_menuIds.length()-1);
						}
					}
				}
				
			} catch (JSONException e) {
				// A JSON error discards any ids gathered so far.
				str_menuIds = "";
			}
		}
		
		return str_menuIds;
	}

}
