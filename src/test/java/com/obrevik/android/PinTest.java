/*
 * Drives the PIN screen through Robolectric in three cases: creating a PIN after a first sign-in,
 * PIN login at app start, and the lock that appears when the app returns to the foreground. Each
 * test builds the PIN activity from the intent the previous screen started. It taps digit keys
 * through press and reads the four entry slots through shown. Results go back by handing the PIN
 * activity's result intent to the screen that started it, and stored values are seeded into and
 * read from ObrevikPreferences.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrevik.android.activity.LoginActivity;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.PinActivity;
import com.obrevik.android.common.ObrevikPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 6 to 8: PIN creation, PIN login with its keypad, and the lock when the app comes back. */
public class PinTest extends AppRun {

    /**
     * Indexed by digit, so KEYS[d] is the view id of the key for d.
     */
    private static final int[] KEYS = {R.id.btn_pin_setting_0, R.id.btn_pin_setting_1, R.id.btn_pin_setting_2,
            R.id.btn_pin_setting_3, R.id.btn_pin_setting_4, R.id.btn_pin_setting_5, R.id.btn_pin_setting_6,
            R.id.btn_pin_setting_7, R.id.btn_pin_setting_8, R.id.btn_pin_setting_9};

    private static void press(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // A character maps to its key by subtracting '0', so "4321" clicks KEYS[4], KEYS[3],
            // KEYS[2] and KEYS[1]; a non-digit gives an index outside 0..9 and throws
            // ArrayIndexOutOfBoundsException.
            pin.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String shown(Activity pin) {
        int[] ids = {R.id.tv_pin_setting_password_1, R.id.tv_pin_setting_password_2,
                R.id.tv_pin_setting_password_3, R.id.tv_pin_setting_password_4};
        // Joins the four slot texts in order; the assertions read an empty slot as a space and a
        // filled one as "*", so one entered digit gives "*   ".
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) pin.findViewById(id)).getText());
        }
        return shown.toString();
    }

    @Test
    public void firstSignInCreatesAPinEnteredTwiceThenOpensTheMainScreen() {
        LoginActivity login = fillLogin(serverAddress, "kim.sj", "Kim!2024");
        login.findViewById(R.id.btn_login).performClick();
        Intent create = nextStarted(login);
        // setup() runs create, start and resume, so the keypad is ready for clicks.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, create).setup().get();

        press(pin, "1234");
        // Once four digits are in, the first entry is held and the comment line asks for the PIN
        // again.
        assertEquals(app.getString(R.string.please_retry_input_pin_code),
                ((TextView) pin.findViewById(R.id.tv_pin_setting_comment)).getText().toString());
        press(pin, "1235");
        // 1235 differs from 1234, so a mismatch dialog appears; after it is dismissed the slots
        // are empty and nothing has been saved.
        assertEquals(app.getString(R.string.pin_code_not_equal), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("    ", shown(pin));
        assertEquals("", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_PIN_CODE));

        press(pin, "4321");
        press(pin, "4321");
        assertEquals("4321", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_PIN_CODE));
        assertEquals(app.getString(R.string.complete_save_pin_code), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());

        // Hands the PIN screen's result back to the login screen, which only then goes on to the
        // main screen.
        shadowOf(login).receiveResult(create, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void pinLoginRefusesAWrongPinAndItsCancelAndRemoveKeysWork() {
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1345");
        LoginActivity first = fillLogin(serverAddress, "kim.sj", "Kim!2024");
        // Turns auto login on for this login so that the later startApp signs in by itself.
        first.findViewById(R.id.rl_login_auto).performClick();
        first.findViewById(R.id.btn_login).performClick();
        // Discards the screen this login opened; only the later start is checked.
        nextStarted(first);
        ObrevikPreferences.putBoolean(app, ObrevikPreferences.TAG_IS_EASY_LOGIN, true);
        LoginActivity login = startApp();
        // Advances the main looper's clock by one second so that work queued with a delay at start
        // has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = nextStarted(login);
        assertEquals(PinActivity.MODE_LOGIN, intent.getIntExtra("mode", 0));
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();

        press(pin, "99");
        pin.findViewById(R.id.btn_pin_setting_cancel).performClick();
        assertEquals("    ", shown(pin));
        press(pin, "9999");
        assertEquals(app.getString(R.string.pin_code_not_equal), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("    ", shown(pin));

        // Trace: 1 and 2 fill two slots, and remove clears the last one, leaving "1"; 3, 4 and 5
        // then complete "1345", the stored PIN, so the screen finishes with success.
        press(pin, "12");
        pin.findViewById(R.id.btn_pin_setting_remove).performClick();
        assertEquals("*   ", shown(pin));
        press(pin, "345");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(shadowOf(pin).getResultIntent().getBooleanExtra("isSuccess", false));
    }

    @Test
    public void easyLoginLocksTheAppWhenItComesBackFromTheBackground() {
        ActivityController<MainActivity> main = openMain("kim.sj", "Kim!2024");
        ObrevikPreferences.putBoolean(app, ObrevikPreferences.TAG_IS_EASY_LOGIN, true);
        // A pause and resume on their own must not bring up the lock.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.pause();
        // Reporting the UI as hidden between pause and resume is what makes the resume count as a
        // return from the background.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.resume();
        Intent lock = nextStarted(main.get());
        assertEquals(PinActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(PinActivity.MODE_FOREGROUND, lock.getIntExtra("mode", 0));

        // Entering 1234 on the lock screen finishes it.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, lock).setup().get();
        press(pin, "1234");
        assertTrue(pin.isFinishing());
    }
}
