package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrevik.android.activity.LoginActivity;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.stub.GroupwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the groupware server stand-in, started in-process on a free port of
 * 127.0.0.1, and drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected Application app;
    protected GroupwareServer server;
    /** What the user types as the server: the app adds the scheme itself. */
    protected String serverAddress;
    private boolean firebaseStarted;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GroupwareServer.start(0, new File("stubs/server/groupware-data.json"));
        serverAddress = "127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds; the app's requests answer on their own threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity starts, once it has started one. */
    protected Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app as the launcher does: the splash, then the login screen it opens. */
    protected LoginActivity startApp() {
        if (!firebaseStarted) {
            // a device creates the manifest's providers before the app starts; Robolectric does not
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            firebaseStarted = true;
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        splash.windowFocusChanged(true);
        return Robolectric.buildActivity(LoginActivity.class, nextStarted(splash.get())).setup().get();
    }

    protected LoginActivity fillLogin(String server, String id, String password) {
        LoginActivity login = startApp();
        ((EditText) login.findViewById(R.id.et_login_connect_url)).setText(server);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(password);
        return login;
    }

    /** Signs in with the login button and returns the screen the login screen starts next. */
    protected Intent signIn(String id, String password) {
        LoginActivity login = fillLogin(serverAddress, id, password);
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted(login);
    }

    /** Signs in a user who already has a PIN, and opens the main screen the login screen starts. */
    protected ActivityController<MainActivity> openMain(String id, String password) {
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1234");
        Intent main = signIn(id, password);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    protected AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String latestDialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected void answerDialog(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
