/*
 * Checks the app's cold start from the launcher intent. The splash stores the screen width, model
 * and brand, and resets the launcher badge to zero. It then starts the login screen and finishes
 * itself. The test drives each step by hand in Robolectric, waiting on the splash's log line
 * before it checks what the splash stored.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;


import com.google.firebase.provider.FirebaseInitProvider;
import com.obrevik.android.activity.LoginActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.ObrevikPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the launcher intent starts the splash, which stores the device facts and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentLeadsThroughSplashToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric does not create the manifest's providers, so Firebase is set up before any
        // screen asks for it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher must point at the splash, or every later step starts from the wrong screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash gets window focus here as it would once drawn, and the checks that follow
        // expect its work to have run after this.
        splash.windowFocusChanged(true);
        // Waits at most 50 rounds of 100 ms, about five seconds, for the splash to log, idling the
        // main looper each round so posted work runs.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SplashActivity").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Under the test runtime, Firebase's instance id call fails. The splash logs that failure
        // and still goes on, which the rest of the test depends on.
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").get(0).msg.contains("getInstanceId failed"));

        assertTrue(ObrevikPreferences.getInt(context, ObrevikPreferences.TAG_SCREEN_WIDTH) > 0);
        assertEquals(Build.MODEL, ObrevikPreferences.getString(context, ObrevikPreferences.TAG_MODEL));
        assertEquals(Build.BRAND, ObrevikPreferences.getString(context, ObrevikPreferences.TAG_MANUFACTURER));
        // The first broadcast the application sent must be the badge reset, with count 0. The -1
        // default would show a missing extra.
        Intent badge = shadowOf(splash.get().getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so back from login does not return to it.
        assertTrue(splash.get().isFinishing());
        // The login screen is built from the exact intent the splash started, as a device would
        // launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.et_login_connect_url));
        assertNotNull((EditText) login.findViewById(R.id.et_login_id));
        assertNotNull((EditText) login.findViewById(R.id.et_login_pw));
    }
}
