/*
 * Wraps one private SharedPreferences file with typed put and get helpers, plus the key names that
 * callers pass to them. Each helper fetches the file by the same fixed name, so every key lives in
 * one store. Writes go through apply, and reads fall back to a type default when a key is absent.
 * Callers must read a key with the same type it was written with.
 */
package com.obrevik.android.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ObrevikPreferences {


    /**
     * These strings are the keys written to disk, so renaming one leaves values saved under the
     * old spelling unreachable.
     */
    public static final String TAG_SCREEN_WIDTH = "width";
    public static final String TAG_SCREEN_HEIGHT = "height";

    public static final String TAG_STATUS_BAR_HEIGHT = "statusBarHeight";
    public static final String TAG_NAVIGATION_BAR_HIGHT = "navigationBarHeight";
    public static final String TAG_USE_SOFT_NAVIGATION = "useSoftNavigation";

    private static final String TAG_PREFERENCES = "projectObrevik";
    public static final String TAG_PUSH_TOKEN = "pushToken";

    public static final String TAG_SESSION_ID = "sessionId";
    public static final String TAG_SERVER_URL = "serverUrl";

    public static final String TAG_IS_HTTPS = "isHttps";
    public static final String TAG_USER_ID = "userId";
    public static final String TAG_USER_NAME = "userName";
    public static final String TAG_USER_PASSWORD = "userPassword";
    public static final String TAG_USER_PART = "userPart";
    public static final String TAG_USER_POSITION = "userPosition";
    public static final String TAG_USER_LANGUAGE = "userLanguage";
    public static final String TAG_OBREVIK_VERSION = "obrevikVersion";
    public static final String TAG_SERIAL_NUMBER = "seiralNumber";
    public static final String TAG_MANUFACTURER = "manufacturer";
    public static final String TAG_MODEL = "model";

    public static final String TAG_FOOT_SKIN_COLOR = "footSkinColor";

    public static final String TAG_PIN_CODE = "pinCode";

    public static final String TAG_IS_AUTO_LOGIN = "isAutoLogin";
    public static final String TAG_IS_FINGERPRINT_LOGIN = "isFingerprintLogin";
    public static final String TAG_IS_EASY_LOGIN = "isEasyLogin";

    public static final String TAG_IS_LOGOUT_STATE = "isLogoutState";

    public static final String TAG_IS_ATTACHED_FILE_OPENED = "isAttachedFileOpend";

    /**
     * An int request code, not a key: the helpers here take only String keys.
     */
    public static final int TAG_IS_ATTACHED_FILE_OPENED_REQ_CODE = 3000;

    public static final String TAG_IS_ALARM = "isAlarm";
    public static final String TAG_STR_MENU_OBJECT = "strMenuArray";
    public static final String TAG_STR_BOTTOM_MENU_VISIBLE_ARRAY = "strBottomMenuVisibleArray";

    public static final String TAG_REFRESH_PERIOD = "refresh_period";


    /**
     * shared preference 저장 된 정보 불러오기
     */
    private static SharedPreferences getSharedPreferences(Context context){
        // MODE_PRIVATE keeps the file readable only by this app, and the same name is used on
        // every call, so all helpers see one store.
        return context.getSharedPreferences(TAG_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * int 저장
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor data = getSharedPreferences(context).edit();
        data.putInt(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after sees the new value but no write error is reported.
        data.apply();
    }

    /**
     * string 저장
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor data = getSharedPreferences(context).edit();
        data.putString(key, value);
        data.apply();
    }

    /**
     * boolean 저장
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor data = getSharedPreferences(context).edit();
        data.putBoolean(key, value);
        data.apply();
    }

    /**
     * long 저장
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor data = getSharedPreferences(context).edit();
        data.putLong(key, value);
        data.apply();
    }

    /**
     * int 불러오기
     */
    public static int getInt(Context context, String key) {
        // Returns 0 when the key is missing, so a missing key and a stored 0 look the same; a key
        // saved as another type makes getInt throw ClassCastException.
        return getSharedPreferences(context).getInt(key, 0);
    }

    /**
     * string 불러오기
     */
    public static String getString(Context context, String key) {
        // Returns an empty string rather than null for a missing key, so callers can test
        // emptiness without a null check.
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * boolean 불러오기
     */
    public static boolean getBoolean(Context context, String key) {
        // Missing keys read as false, so flags such as auto login stay off until first set to
        // true.
        return getSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * long 불러오기
     */
    public static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }
}
