package com.obrevik.android.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class CommonUtil {


	public CommonUtil() {
    }

    /**
     * 앱버전 가져오기
     */
    public String getVersionName(Activity act) {
        // Stays empty when the package lookup throws, so callers get "" rather than an exception.
        String strReturn = "";
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            strReturn = pi.versionName;
        }catch(PackageManager.NameNotFoundException e){
            // 패키지를 찾지 못하면 빈 문자열 반환
        }
        return strReturn;
    }

    /**
     * 4.4 버전 이상인지 체크
     */
    public boolean checkOS() {
	    boolean bReturn = false;
	    // SDK level 19 is Android 4.4; level 19 itself counts as true.
	    if (getOsVersion() >= 19) {
	        bReturn = true;
        }
        return bReturn;
    }

    /**
     * OS버전 가져오기
     */
    public int getOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 디바이스 모델명
     */
    public String getModelName(){
        return (Build.MODEL == null) ? "" : Build.MODEL;
    }

    /**
     * 단말기제조사 브랜드명
     */
    public String getBrandName(){
        return (Build.BRAND == null) ? "" : Build.BRAND;
    }

    /**
     * 디바이스 시리얼넘버 가져오기
     */
    public String getDeviceSerialNumber(Activity activity) {
        return (Build.SERIAL == null) ? "" : Build.SERIAL;
    }

    /**
     * SHA 256 해시 (16진수 문자열)
     */
    public String getSHA256(String strEnc) {
		String encryptedHex = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, so the hash depends on that encoding.
			mDigest.update(strEnc.getBytes());

			byte[] encByte = mDigest.digest();
			StringBuffer hash = new StringBuffer();

			for(int i = 0 ; i < encByte.length ; i++){
			// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g. byte
			// 0x0A gives "10a" and then "0a"; the result is always 64 lowercase hex characters.
			String Hex = Integer.toString((encByte[i] & 0xff) + 0x100, 16).substring(1);
					hash.append(Hex.toString());
			}
			encryptedHex = hash.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null only when SHA-256 is unavailable.
		return encryptedHex;
    }

    /**
     * Changes the process-wide default locale, then applies it to this activity's resources.
     */
    public static void setLocale(Activity activity, String code) {
        Locale local = new Locale(code);
        Locale.setDefault(local);

        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(local);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
