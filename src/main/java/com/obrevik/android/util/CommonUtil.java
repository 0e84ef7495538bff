/*
 * Small helpers for app and device facts: the app's version name, a part-by-part version
 * comparison, the SDK level and a check against Android 4.4, and the device model, brand and
 * serial from Build. It also holds a hex SHA-256 digest and a static switch of the app's locale.
 * The instance methods share no state, so any instance can serve.
 */
package com.obrevik.android.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.math.BigInteger;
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
        // Stays empty when the package manager cannot find this app's own package, so callers get
        // "" instead of an exception.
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
     * 앱버전 비교: "." 으로 나눈 부분을 숫자로 비교하며, 숫자가 아닌 부분은 문자열로 비교한다.
     * A missing part counts as "0", so "1.2" equals "1.2.0".
     */
    public int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // Numeric parts go through BigInteger, so "1.10" beats "1.9" (10 > 9), and parts too
            // long for a long still compare. If either part has a non-digit, such as "2a", plain
            // string order decides. Only the sign of the result carries meaning.
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * 4.4 버전 이상인지 체크
     */
    public boolean checkOS() {
	    boolean bReturn = false;
	    // KITKAT (SDK level 19) is Android 4.4; KITKAT itself counts as true.
	    if (getOsVersion() >= Build.VERSION_CODES.KITKAT) {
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
			// getBytes uses the platform default charset, so the digest depends on that charset
			// for non-ASCII text.
			mDigest.update(strEnc.getBytes());

			byte[] encByte = mDigest.digest();
			StringBuffer hash = new StringBuffer();

			for(int i = 0 ; i < encByte.length ; i++){
			// Adding 0x100 turns every byte into a three-digit hex value from 100 to 1ff, and
			// dropping the first digit keeps two digits with any leading zero: byte 0x0a gives
			// 266, then "10a", then "0a".
			String Hex = Integer.toString((encByte[i] & 0xff) + 0x100, 16).substring(1);
					hash.append(Hex.toString());
			}
			encryptedHex = hash.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null only when no SHA-256 digest can be obtained.
		return encryptedHex;
    }

    /**
     * Sets both the JVM default locale and the activity's resource configuration, so later
     * resource lookups and locale-sensitive formatting follow the given language code.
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
