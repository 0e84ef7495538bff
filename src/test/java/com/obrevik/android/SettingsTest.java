/*
 * Exercises the settings screen opened from the main screen's settings button: its switches, PIN
 * change, logout and the per-menu notification screen. openSetting signs in, taps the button and
 * builds SettingActivity from the started intent. It then waits until the alarm switch reads on,
 * which the tests treat as the server's settings having loaded. A switch's state is read from the
 * drawable its background was created from. Results are checked in both places, the test server's
 * stored settings and ObrevikPreferences, and screens that return results pass them back through
 * receiveResult on the activity that started them.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.MenuSettingActivity;
import com.obrevik.android.activity.PinActivity;
import com.obrevik.android.activity.SettingActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.ObrevikPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 19 and 20: the settings screen opened from the main screen, and its menu notification screen. */
public class SettingsTest extends AppRun {

    private static final String ID = "kim.sj";
    /**
     * Kept so that later steps can pause or resume the main screen or hand it a result.
     */
    private ActivityController<MainActivity> main;
    /**
     * The intent that started the settings screen; the logout test returns the result under it.
     */
    private Intent settingIntent;
    private SettingActivity setting;

    /** Opens the settings from the main screen's settings button, once the screen has read the server's settings. */
    private void openSetting() {
        openSetting(ID, "Kim!2024");
    }

    private void openSetting(String id, String password) {
        main = openMain(id, password);
        main.get().findViewById(R.id.btn_preference).performClick();
        settingIntent = nextStarted(main.get());
        setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        // Waits for the alarm switch to turn on, the sign that the screen has applied the server's
        // settings.
        waitFor(() -> on(setting.findViewById(R.id.v_setting_alarm)));
    }

    private static boolean on(View v) {
        // A switch counts as on only when its background came from check_on; any other drawable
        // counts as off.
        return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.check_on;
    }

    private void tapAndExpectToast(int id, int toast) {
        setting.findViewById(id).performClick();
        assertEquals(setting.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private boolean stored(String key) {
        return ObrevikPreferences.getBoolean(app, key);
    }

    private void keys(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // Looks up each key's id by name, so '5' becomes btn_pin_setting_5.
            pin.findViewById(app.getResources().getIdentifier("btn_pin_setting_" + c, "id", app.getPackageName())).performClick();
        }
    }

    @Test
    public void alarmAndAutoLoginGoThroughTheServerAndEasyLoginAndFingerprintFollowTheirRules() {
        openSetting();
        assertEquals(serverAddress, ((TextView) setting.findViewById(R.id.tv_setting_connect_url)).getText().toString());
        assertEquals("1.0.0", ((TextView) setting.findViewById(R.id.tv_setting_version_info)).getText().toString());
        View alarm = setting.findViewById(R.id.v_setting_alarm), auto = setting.findViewById(R.id.v_setting_auto_login);
        View pin = setting.findViewById(R.id.v_setting_pin), finger = setting.findViewById(R.id.v_setting_fingerprint);
        // The biometric row stays hidden in this run.
        assertEquals(View.GONE, setting.findViewById(R.id.v_bio_view).getVisibility());

        // While auto login is off, both the easy login and fingerprint switches only show a toast
        // asking for auto login first.
        tapAndExpectToast(R.id.v_setting_pin, R.string.please_auto_login_after_easy_login);
        tapAndExpectToast(R.id.v_setting_fingerprint, R.string.please_auto_login_after_easy_login);
        alarm.performClick();
        waitFor(() -> !on(alarm));
        // The alarm change reaches the server as notification_YN set to N.
        assertEquals("N", server.getSetting(ID, "notification_YN"));
        auto.performClick();
        waitFor(() -> on(auto));
        assertEquals("Y", server.getSetting(ID, "auto_login_YN"));
        assertTrue(stored(ObrevikPreferences.TAG_IS_AUTO_LOGIN));

        // With auto login on, fingerprint still needs easy login first and shows a different
        // toast.
        tapAndExpectToast(R.id.v_setting_fingerprint, R.string.please_simple_login_after_easy_login);
        pin.performClick();
        assertTrue(on(pin) && stored(ObrevikPreferences.TAG_IS_EASY_LOGIN));
        // Easy login is on but no fingerprint is enrolled, so the switch stays off and nothing is
        // stored.
        tapAndExpectToast(R.id.v_setting_fingerprint, R.string.please_fingerprint_setting);
        assertFalse(on(finger) || stored(ObrevikPreferences.TAG_IS_FINGERPRINT_LOGIN));
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setHasEnrolledFingerprints(true);
        finger.performClick();
        assertTrue(on(finger) && stored(ObrevikPreferences.TAG_IS_FINGERPRINT_LOGIN));
        // Trace: the first pin tap turns easy login off and the second turns it back on; for the
        // finger tap after that to leave fingerprint on, turning easy login off must also have
        // cleared fingerprint.
        pin.performClick();
        pin.performClick();
        finger.performClick();
        assertTrue(on(finger) && stored(ObrevikPreferences.TAG_IS_FINGERPRINT_LOGIN));

        // Turning auto login off is sent to the server and also clears easy login and fingerprint,
        // both on screen and in storage.
        auto.performClick();
        waitFor(() -> !on(auto));
        assertEquals("N", server.getSetting(ID, "auto_login_YN"));
        assertFalse(on(pin) || on(finger) || stored(ObrevikPreferences.TAG_IS_EASY_LOGIN)
                || stored(ObrevikPreferences.TAG_IS_FINGERPRINT_LOGIN));
    }

    @Test
    public void aSettingsChangeKeepsBottomMenusWhoseNotificationIsOffOnTheMainScreen() {
        // Signs in as a second user, whose bottom menus are checked afterwards.
        openSetting("lee_hj", "lee-pass17");
        View alarm = setting.findViewById(R.id.v_setting_alarm);
        alarm.performClick();
        waitFor(() -> !on(alarm));
        setting.findViewById(R.id.btn_setting_back).performClick();
        // Pausing and resuming makes the main screen apply the changed settings.
        main.pause().resume();
        for (int i = 0; i < 5; i++) {
            // All five bottom menu views, ids 90000 to 90004, stay visible even though
            // notification was turned off.
            assertEquals(View.VISIBLE, main.get().findViewById(90000 + i).getVisibility());
        }
    }

    @Test
    public void changePinVerifiesTheOldPinThenTakesANewOne() {
        openSetting();
        setting.findViewById(R.id.tv_setting_change_pin_code).performClick();
        Intent verify = nextStarted(setting);
        // The change begins with a PIN screen in mode 1 that checks the current PIN.
        assertEquals(1, verify.getIntExtra("mode", 0));
        PinActivity old = Robolectric.buildActivity(PinActivity.class, verify).setup().get();
        keys(old, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());
        // Only after this result comes back does the settings screen start the next PIN screen, in
        // mode 2.
        shadowOf(setting).receiveResult(verify, Activity.RESULT_OK, shadowOf(old).getResultIntent());

        Intent change = nextStarted(setting);
        assertEquals(PinActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("mode", 0));
        PinActivity fresh = Robolectric.buildActivity(PinActivity.class, change).setup().get();
        keys(fresh, "5678");
        // The new PIN is entered twice and then stored.
        keys(fresh, "5678");
        assertTrue(fresh.isFinishing());
        assertEquals("5678", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_PIN_CODE));
    }

    @Test
    public void logoutWithConfirmReturnsToTheMainScreenWhichLogsOut() {
        openSetting();
        // One server session exists after sign-in, and logout must end it.
        assertEquals(1, server.sessionCount(ID));
        // Calls the click handler directly, passing no view.
        setting.onClickSettingMenuLogout(null);
        assertEquals(app.getString(R.string.really_logout), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // The confirm dialog is followed by a completion dialog, and both are accepted.
        assertEquals(app.getString(R.string.complete_logout), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        shadowOf(main.get()).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        // Advances the clock by 300 ms so the main screen's delayed handling of the result runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SplashActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
        assertTrue(stored(ObrevikPreferences.TAG_IS_LOGOUT_STATE));
        // The server ends the session asynchronously, so the count is polled.
        waitFor(() -> server.sessionCount(ID) == 0);
    }

    @Test
    public void menuSwitchesFollowTheServerAndAFailureOffersARetry() {
        openSetting();
        setting.findViewById(R.id.rl_setting_menu).performClick();
        Intent menusIntent = nextStarted(setting);
        MenuSettingActivity menus = Robolectric.buildActivity(MenuSettingActivity.class, menusIntent).setup().get();
        LinearLayout rows = menus.findViewById(R.id.ll_menu_setting);
        // There is one row per menu, each a RelativeLayout with the name at child 0 and its switch
        // at child 1, and every switch starts on.
        assertEquals(5, rows.getChildCount());
        RelativeLayout mail = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            RelativeLayout row = (RelativeLayout) rows.getChildAt(i);
            assertTrue(on(row.getChildAt(1)));
            if ("Mail".equals(((TextView) row.getChildAt(0)).getText().toString())) mail = row;
        }
        // mail is null if no row is named Mail, and this line then throws.
        View mailSwitch = mail.getChildAt(1);

        mailSwitch.performClick();
        waitFor(() -> !on(mailSwitch));
        assertEquals("N", server.getSetting(ID, "noti:10"));
        // The change is sent as a MENU_UPDATE request and stored under noti:10.
        assertTrue(server.getRequestLog().get(server.getRequestLog().size() - 1).contains("MENU_UPDATE"));
        // A new screen built from the same intent reads the setting back, so the Mail row at the
        // same index shows off.
        LinearLayout reopened = Robolectric.buildActivity(MenuSettingActivity.class, menusIntent).setup().get().findViewById(R.id.ll_menu_setting);
        assertFalse(on(((RelativeLayout) reopened.getChildAt(rows.indexOfChild(mail))).getChildAt(1)));
        mailSwitch.performClick();
        waitFor(() -> on(mailSwitch));
        assertEquals("Y", server.getSetting(ID, "noti:10"));

        server.stop();
        mailSwitch.performClick();
        waitFor(() -> app.getString(R.string.retry_network).equals(latestDialogMessage()));
        // With the server stopped, the retry dialog appears and the switch keeps its on state.
        assertTrue(on(mailSwitch));
    }
}
