/*
 * Covers the login form from its input checks through the app version check, sign-in and the
 * automatic sign-in paths at start. Tests fill the form with fillLogin and submit it with the
 * login button or the password field's Done action. They then check the intent the login screen
 * started, the dialog it showed, the test server's request log and the values saved in
 * ObrevikPreferences. A server failure is produced by stopping the server, and restarting it on
 * the same port lets a retry succeed. Fingerprint sign-in runs through Robolectric's fingerprint
 * manager shadow.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obrevik.android.activity.LoginActivity;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.PinActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.stub.GroupwareServer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.time.Duration;

/** Jobs 2 to 5: the login form's checks, the version check, sign-in and auto sign-in. */
public class SignInTest extends AppRun {

    private static final String ID = "kim.sj";
    private static final String PASSWORD = "Kim!2024";

    @Test
    public void formChecksShowTheirDialogMoveFocusAndSendNothing() {
        // Each row holds the url, id, password, expected message and the field that must get
        // focus; the rows cover an empty url, a url refused as invalid, an empty id, an id
        // containing a space and an empty password.
        Object[][] cases = {
                {"", ID, PASSWORD, R.string.please_connect_url, R.id.et_login_connect_url},
                {"localhost:8080", ID, PASSWORD, R.string.please_valid_connect_url, R.id.et_login_connect_url},
                {serverAddress, "", PASSWORD, R.string.please_login_id, R.id.et_login_id},
                {serverAddress, "kim sj", PASSWORD, R.string.please_login_id_normal, R.id.et_login_id},
                {serverAddress, ID, "", R.string.please_login_password, R.id.et_login_pw},
        };
        for (Object[] c : cases) {
            LoginActivity login = fillLogin((String) c[0], (String) c[1], (String) c[2]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(app.getString((Integer) c[3]), latestDialogMessage());
            answerDialog(AlertDialog.BUTTON_POSITIVE);
            // After the dialog is accepted, focus moves to the field with the error.
            assertTrue(login.findViewById((Integer) c[4]).isFocused());
        }
        // None of the rows reaches the server.
        assertTrue(server.getRequestLog().isEmpty());
    }

    @Test
    public void firstSignInChecksTheServerVersionBeforeSigningIn() {
        server.setAppVersion("9.0.0");
        // Submits through the password field's Done action instead of the button.
        LoginActivity login = fillLogin(serverAddress, ID, PASSWORD);
        ((EditText) login.findViewById(R.id.et_login_pw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent browser = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + serverAddress + "/app/download/obrevik.apk", browser.getDataString());
        // A newer server version sends the user to the download page after a single request, the
        // version check, and sign-in goes no further.
        assertEquals(1, server.getRequestLog().size());

        server.setAppVersion("1.0.0");
        // Clearing the stored address makes the next login treat the server as new and check its
        // version again.
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_SERVER_URL, "");
        login = fillLogin(serverAddress, ID, PASSWORD);
        login.findViewById(R.id.rl_login_auto).performClick();
        ((EditText) login.findViewById(R.id.et_login_pw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(PinActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Requests 0 and 1 are the two version checks, so the login itself is request 2.
        assertTrue(server.getRequestLog().get(2).startsWith("app/loginInfo"));
        assertEquals("Y", server.getSetting(ID, "auto_login_YN"));

        // a new server address by the login button, whose version is newer part by part as numbers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        // As text, "1.10.0" would sort before "1.9.0"; compared by parts, 10 is greater than 9, so
        // the download page must open.
        server.setAppVersion("1.10.0");
        // A stored address that differs from the one typed counts as a new server, so the version
        // is checked.
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_SERVER_URL, "old.example.com");
        login = fillLogin(serverAddress, ID, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(login).getAction());
    }

    @Test
    public void signInStoresTheUserThenAsksForAPinOnceAndOpensTheMainScreen() {
        Intent pin = signIn(ID, PASSWORD);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(3, pin.getIntExtra("mode", 0));
        // The sign-in response fills the stored session, user details, version, colour, refresh
        // period and menu data.
        assertFalse(ObrevikPreferences.getString(app, ObrevikPreferences.TAG_SESSION_ID).isEmpty());
        assertEquals(serverAddress, ObrevikPreferences.getString(app, ObrevikPreferences.TAG_SERVER_URL));
        assertEquals("Kim Sujin", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_USER_NAME));
        assertEquals("Sales Team", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_USER_PART));
        assertEquals("Manager", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_USER_POSITION));
        assertEquals(16, ObrevikPreferences.getInt(app, ObrevikPreferences.TAG_OBREVIK_VERSION));
        assertEquals("#5E5AB3", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_FOOT_SKIN_COLOR));
        assertEquals(60, ObrevikPreferences.getInt(app, ObrevikPreferences.TAG_REFRESH_PERIOD));
        assertTrue(ObrevikPreferences.getString(app, ObrevikPreferences.TAG_STR_MENU_OBJECT).contains("foot_menu"));

        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1234");
        // Once a PIN is stored, sign-in goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), signIn(ID, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndServerDownGiveTheirDialogs() throws Exception {
        LoginActivity login = fillLogin(serverAddress, ID, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The response arrives off the main thread, so the dialog is polled.
        waitFor(() -> latestDialog() != null);
        assertEquals(app.getString(R.string.please_dont_confirm_id_or_password), latestDialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The port is kept so the server can be restarted at the address the app still uses.
        int port = server.getPort();
        server.stop();
        // A stored PIN lets the retried sign-in go straight to the main screen.
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1234");
        login = fillLogin(serverAddress, ID, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> app.getString(R.string.retry_network).equals(latestDialogMessage()));
        server = GroupwareServer.start(port, new File("stubs/server/groupware-data.json"));
        // Accepting retry repeats the sign-in, this time against the restarted server.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void httpsToggleSignsInOverHttps() {
        LoginActivity login = fillLogin(serverAddress, ID, PASSWORD);
        login.findViewById(R.id.rl_use_https).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The https choice is stored as soon as login is tapped.
        assertTrue(ObrevikPreferences.getBoolean(app, ObrevikPreferences.TAG_IS_HTTPS));
        // the stand-in speaks plain HTTP only: it never sees a request, and stopping it ends the TLS attempt
        server.stop();
        waitFor(() -> app.getString(R.string.retry_network).equals(latestDialogMessage()));
        assertTrue(server.getRequestLog().isEmpty());
    }

    @Test
    public void autoSignInAtStartPlainByPinOrByFingerprintButNotAfterLogout() {
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1234");
        LoginActivity first = fillLogin(serverAddress, ID, PASSWORD);
        first.findViewById(R.id.rl_login_auto).performClick();
        first.findViewById(R.id.btn_login).performClick();
        nextStarted(first);
        // Auto login is stored after this first sign-in.
        assertTrue(ObrevikPreferences.getBoolean(app, ObrevikPreferences.TAG_IS_AUTO_LOGIN));

        LoginActivity plain = startApp();
        // With only auto login on, start goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), nextStarted(plain).getComponent().getClassName());

        ObrevikPreferences.putBoolean(app, ObrevikPreferences.TAG_IS_EASY_LOGIN, true);
        LoginActivity easy = startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pin = nextStarted(easy);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        // The PIN screen receives the stored PIN as its pinCode extra.
        assertEquals("1234", pin.getStringExtra("pinCode"));
        // Returning a successful result to the login screen opens the main screen.
        shadowOf(easy).receiveResult(pin, LoginActivity.RESULT_OK, new Intent().putExtra("isSuccess", true));
        assertEquals(MainActivity.class.getName(), nextStarted(easy).getComponent().getClassName());

        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setHasEnrolledFingerprints(true);
        ObrevikPreferences.putBoolean(app, ObrevikPreferences.TAG_IS_FINGERPRINT_LOGIN, true);
        // Counts the requests so far, to show that exactly one sign-in request follows a
        // successful fingerprint.
        int requests = server.getRequestLog().size();
        LoginActivity finger = startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing starts until the fingerprint is accepted.
        assertNull(shadowOf(finger).getNextStartedActivity());
        fingerprints.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), nextStarted(finger).getComponent().getClassName());
        assertEquals(requests + 1, server.getRequestLog().size());

        ObrevikPreferences.putBoolean(app, ObrevikPreferences.TAG_IS_LOGOUT_STATE, true);
        LoginActivity loggedOut = startApp();
        // After logout, start signs in by no path: nothing starts and no request is made, even
        // after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
        assertEquals(requests + 1, server.getRequestLog().size());
    }
}
