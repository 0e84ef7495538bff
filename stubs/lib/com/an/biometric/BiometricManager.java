/*
 * Stand-in for the com.an.biometric library, which no package registry serves. It plays the
 * device's fingerprint prompt: it answers "not supported" or "not available" from the device's
 * fingerprint service, and otherwise hands the request to that service, which alone reports
 * success, failure, error or help through the callback. It never answers success by itself.
 */
package com.an.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricManager {

    private final Context context;

    private BiometricManager(BiometricBuilder builder) {
        context = builder.context;
    }

    public void authenticate(final BiometricCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSdkVersionNotSupported();
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            callback.onBiometricAuthenticationNotSupported();
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            callback.onBiometricAuthenticationNotAvailable();
        } else {
            fingerprintManager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    callback.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpCode, helpString);
                }
            }, null);
        }
    }

    public static class BiometricBuilder {
        private final Context context;

        public BiometricBuilder(Context context) {
            this.context = context;
        }

        /**
         * In this stub setTitle, setSubtitle, setDescription and setNegativeButtonText drop their
         * text and no dialog is shown; the library's builder keeps them for the prompt it
         * displays.
         */
        public BiometricBuilder setTitle(String title) {
            return this;
        }

        public BiometricBuilder setSubtitle(String subtitle) {
            return this;
        }

        public BiometricBuilder setDescription(String description) {
            return this;
        }

        public BiometricBuilder setNegativeButtonText(String negativeButtonText) {
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
