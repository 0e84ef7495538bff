/*
 * Answers whether fingerprint hardware is present and whether any fingerprint is enrolled. Both
 * answers come from one FingerprintManager lookup, and both are false whenever that lookup gives
 * null.
 */
package com.obrevik.android.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * 기기의 지문 인식 지원 여부
 */
public class BiometricUtils {

    public static boolean isHardwareSupported(Context context) {
        FingerprintManager fingerprintManager = getFingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager fingerprintManager = getFingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    private static FingerprintManager getFingerprintManager(Context context) {
        // FingerprintManager and FINGERPRINT_SERVICE exist only from API 23 (M), so older devices
        // get null instead of a missing class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
