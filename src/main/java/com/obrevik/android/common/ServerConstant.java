/*
 * Paths of app endpoints, relative to the base URL that getServerUrl builds from a domain and the
 * stored HTTPS flag.
 */
package com.obrevik.android.common;

import android.content.Context;

public class ServerConstant {

    public static final String SCH_SYNC_FROM_URL = "app/syncSchToApp";
    public static final String LOGIN_INFO_URL = "app/loginInfo";
    public static final String LOGOUT_INFO_URL = "app/logoutInfo";
    public static final String CURRENT_SETTING_INFO_URL = "app/currentSettingInfo";
    public static final String UPDATE_SETTING_INFO_URL = "app/updateSettingInfo";
    public static final String UPDATE_COUNT_URL = "app/updateCount";
    public static final String HEALTH_CHECK_INFO_URL = "app/healthCheckInfo";


    public static String getServerUrl(Context context, String domain){

        boolean isHttps = ObrevikPreferences.getBoolean(context, ObrevikPreferences.TAG_IS_HTTPS);
        String protocol = "http://";
        if(isHttps){
            protocol = "https://";
        }
        return protocol+domain+"/";
    }
}
