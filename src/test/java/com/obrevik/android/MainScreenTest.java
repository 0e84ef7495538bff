/*
 * Drives the main screen after a real sign-in. The tests check the home page URL with its hashed
 * password, the menus drawn from the server's data, and the side menu's opening and closing. They
 * also cover link loading, the way to the settings screen, badge polling, logout and links handed
 * in by intent. The server's per-user counts and sessions are changed and read during a test, to
 * check what the app polls and ends. Menu views are found by computed ids, while the launcher
 * badge is read from the last broadcast the application sent.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.obrevik.android.activity.LoginActivity;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.SettingActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.view.ObrevikHorizontalScrollView;
import com.obrevik.stub.GroupwareServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

/** Jobs 9 to 12, 16 and 17: the main screen, from sign-in against the server stand-in. */
public class MainScreenTest extends AppRun {

    /**
     * Two accounts whose menus differ: KIM has a logout item in the top menu and no preference
     * button, and PARK has neither.
     */
    private static final String KIM = "kim.sj", KIM_PW = "Kim!2024", PARK = "park-01", PARK_PW = "Park.0101";
    /**
     * Drawn menu views get ids of base + item index, plus TEXT for the label, BADGE for the count
     * or IMAGE for the icon. For example, the third bottom badge is BOTTOM + 2 + BADGE.
     */
    private static final int TOP = 70000, LEFT = 80000, BOTTOM = 90000, TEXT = 500, BADGE = 50, IMAGE = 5000;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Signs in from the app's start and waits for the first poll's answer. */
    private void open(String id, String password) {
        // Counts broadcasts sent so far, so the wait below only counts the ones this sign-in
        // causes.
        int sent = shadowOf(app).getBroadcastIntents().size();
        controller = openMain(id, password);
        main = controller.get();
        // the launcher badge is sent when the splash clears it, when the menus are drawn, on resume and on the poll's answer
        waitFor(() -> shadowOf(app).getBroadcastIntents().size() >= sent + 4);
    }

    private WebView web() {
        // The web view is added in code as the container's only child, so it has no id of its own.
        return (WebView) ((ViewGroup) main.findViewById(R.id.fl_main_web_container)).getChildAt(0);
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private String page(String path) {
        // The app adds the http scheme to the typed address, and every expected URL is built the
        // same way.
        return "http://" + serverAddress + "/" + path;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The bottom bar's first item, which opens and closes the side menu. */
    private View menuButton() {
        return ((ViewGroup) main.findViewById(R.id.ll_main_bottom_menu)).getChildAt(0);
    }

    private ObrevikHorizontalScrollView sideMenu() {
        return main.findViewById(R.id.hsv_main);
    }

    /** Taps a view and lets the side menu's scroll run to its end. */
    private void tap(View v) {
        v.performClick();
        // Without settle, the side menu would still be mid-scroll and isOpen would not yet reflect
        // the tap.
        settle();
    }

    /** Runs the side menu's smooth scroll to its end, as the frames drawn on a device would. */
    private void settle() {
        // Runs a second of posted work, then calls computeScroll once more, since no frames are
        // drawn to finish the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sideMenu().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int launcherBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast counts, and it must be a badge update, so a later broadcast of
        // another kind fails the check.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        return last.getIntExtra("badge_count", -1);
    }

    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Returns the status without reading the body. disconnect in finally releases the
            // connection even when the request throws.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static String sha256(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned, and %064x pads to 64 hex digits, so leading zero
        // bytes keep their place.
        return String.format("%064x", new BigInteger(1, d));
    }

    @Test
    public void homeLoadsIndexWithTheHashedPasswordWhichTheServerAccepts() throws Exception {
        open(KIM, KIM_PW);
        // The password goes out as "!SHA!" followed by its SHA-256 hex, never in clear.
        String home = page("index_m.aspx?txtUserid=kim.sj&txtPassword=!SHA!" + sha256(KIM_PW) + "&dType=android_app");
        assertEquals(home, loaded());
        assertEquals(200, status(home));
        // The hash of a different password must be refused, proving the server checks it.
        assertNotEquals(200, status(home.replace(sha256(KIM_PW), sha256("Kim!2025"))));
    }

    @Test
    public void menusAreDrawnByNoWithServerIconsBadgesUserAndHiddenBottomItems() {
        open(KIM, KIM_PW);
        // ComparatorMenuSort orders by no, largest first
        String[][] titles = {{"Home", "settings", "logout"}, {"Schedule", "Approval", "Board", "Address Book"},
                {"Mail", "Approval", "Board", "Notice", "Messenger"}};
        int[] bases = {TOP, LEFT, BOTTOM};
        // Each menu's labels are checked in drawn order, and each icon must finish loading from
        // the server.
        for (int m = 0; m < 3; m++) {
            for (int i = 0; i < titles[m].length; i++) {
                assertEquals(titles[m][i], text(bases[m] + i + TEXT));
                ImageView icon = main.findViewById(bases[m] + i + IMAGE);
                waitFor(() -> icon.getDrawable() != null);
            }
        }
        assertEquals("Kim Sujin", text(R.id.tv_sub_menu_user_name));
        assertEquals("Sales Team Manager", text(R.id.tv_sub_menu_team_name));
        assertEquals("7", text(BOTTOM + BADGE));
        // Bottom item 2's badge is hidden, while item 4's count of 150 shows as "99+".
        assertEquals(View.INVISIBLE, main.findViewById(BOTTOM + 2 + BADGE).getVisibility());
        assertEquals("99+", text(BOTTOM + 4 + BADGE));
        // The launcher total is 7 + 2 + 1 + 150 = 160, the sum of the counts behind the bottom
        // badges, including the one shown as "99+".
        assertEquals(7 + 2 + 1 + 150, launcherBadge());

        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_STR_BOTTOM_MENU_VISIBLE_ARRAY, "10/11/12/14");
        // Pausing and resuming re-reads the stored visibility list, which omits 13.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(BOTTOM + 3).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(BOTTOM + 4).getVisibility());
        // With item 3 hidden, its count of 1 drops out, giving 159.
        assertEquals(7 + 2 + 150, launcherBadge());
    }

    @Test
    public void aServerWithASingleTopMenuItemDrawsIt() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/groupware-data.json")), StandardCharsets.UTF_8));
        JSONObject menus = data.getJSONObject("menus");
        // Keeps only the second entry of the server's top menu, to cover a menu with a single
        // item.
        menus.put("top_menu", new JSONArray().put(menus.getJSONArray("top_menu").get(1)));
        File oneTopMenu = File.createTempFile("one-top-menu", ".json");
        oneTopMenu.deleteOnExit();
        Files.write(oneTopMenu.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // A new server on a new port, so serverAddress must be rebuilt before signing in.
        server = GroupwareServer.start(0, oneTopMenu);
        serverAddress = "127.0.0.1:" + server.getPort();
        open(KIM, KIM_PW);
        // The single item is drawn at index 0.
        assertEquals("Home", text(TOP + TEXT));
    }

    @Test
    public void sideMenuOpensAndClosesAndMenuTapsLoadTheirLinks() {
        open(KIM, KIM_PW);
        ObrevikHorizontalScrollView side = sideMenu();
        assertFalse(side.isOpen());
        tap(menuButton());
        assertTrue(side.isOpen());
        tap(main.findViewById(R.id.btn_menu_close));
        assertFalse(side.isOpen());

        tap(menuButton());
        // A horizontal drag from x 250 to 60 at y 200 is a 190 px leftward swipe, and it must
        // close the open menu.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 200, 0));
        }
        settle();
        assertFalse(side.isOpen());

        tap(menuButton());
        // A side-menu link loads its page and also closes the menu.
        tap(main.findViewById(LEFT + 1));
        assertFalse(side.isOpen());
        assertEquals(page("approval/list.aspx"), loaded());
        tap(menuButton());
        tap(main.findViewById(TOP));
        assertEquals(page("main/main.aspx"), loaded());
        // Bottom items load their page directly, without the side menu.
        tap(main.findViewById(BOTTOM + 4));
        assertEquals(page("messenger/list.aspx"), loaded());
    }

    @Test
    public void settingsOpenFromTopMenuBefore17AndFromTheButtonFrom17() {
        open(KIM, KIM_PW);
        // For KIM, settings are reached from top item 1, because the preference button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.btn_preference).getVisibility());
        tap(menuButton());
        tap(main.findViewById(TOP + 1));
        Intent setting = nextStarted(main);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // Settings returning doLogout ends the server session. After 300 ms, the main screen
        // starts the splash.
        shadowOf(main).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("doLogout", true));
        waitFor(() -> server.sessionCount(KIM) == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        open(PARK, PARK_PW);
        // PARK's top menu has no third item, so that id is never assigned.
        assertNull(main.findViewById(TOP + 2));
        tap(main.findViewById(R.id.btn_preference));
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(menuButton());
        tap(main.findViewById(TOP + 1));
        // For PARK, top item 1 loads the server's settings page instead of opening the settings
        // screen.
        assertEquals(page("setting/setting.aspx"), loaded());
    }

    @Test
    public void badgePollingUpdatesBadgesSkinLanguageAndLauncherAndRepeats() {
        open(PARK, PARK_PW);
        assertEquals("7", text(BOTTOM + BADGE));
        assertEquals(7, launcherBadge());

        // Bottom item 0's count becomes 42, and item 4's drops to 0.
        server.setCount(PARK, "10", 42);
        server.setCount(PARK, "14", 0);
        // Sets a stored skin color and language, so the next poll's values can be seen replacing
        // them.
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_FOOT_SKIN_COLOR, "#000000");
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_USER_LANGUAGE, "ko");
        // A finished page load triggers a poll. Its answer recreates the activity, so main must be
        // read again from the controller.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), loaded());
        waitFor(() -> controller.get() != main);
        // After recreation, the stored language is empty.
        assertEquals("", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_USER_LANGUAGE));
        main = controller.get();
        waitFor(() -> "42".equals(text(BOTTOM + BADGE)));
        // A count of 0 hides its badge.
        assertEquals(View.INVISIBLE, main.findViewById(BOTTOM + 4 + BADGE).getVisibility());
        assertEquals(42, launcherBadge());
        assertEquals("#C62828", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_FOOT_SKIN_COLOR));
        // The poll's color is stored and painted on the bottom bar as 0xFFC62828.
        assertEquals(0xFFC62828, ((ColorDrawable) main.findViewById(R.id.hsv_main_bottom_menu).getBackground()).getColor());
        // Pausing the first screen keeps its polling from reaching the second sign-in's checks.
        controller.pause();

        open(KIM, KIM_PW);
        server.setCount(KIM, "10", 150);
        // Idling 60 seconds lets the next scheduled poll run without any page load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> "99+".equals(text(BOTTOM + BADGE)));
        // Total: 150 + 2 + 1 + 150 = 303.
        assertEquals(150 + 2 + 1 + 150, launcherBadge());
    }

    @Test
    public void logoutFromTopMenuOrLogoutPageEndsTheSessionAndReturnsToLogin() {
        open(KIM, KIM_PW);
        tap(menuButton());
        tap(main.findViewById(TOP + 2));
        // The logout menu item asks for confirmation first.
        assertEquals(app.getString(R.string.really_logout), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.sessionCount(KIM) == 0);
        assertTrue(ObrevikPreferences.getBoolean(app, ObrevikPreferences.TAG_IS_LOGOUT_STATE));
        // Logout marks the logged-out state, empties the session, user and menu entries, and sends
        // a launcher badge of 0.
        for (String key : new String[]{ObrevikPreferences.TAG_SESSION_ID, ObrevikPreferences.TAG_USER_ID, ObrevikPreferences.TAG_STR_MENU_OBJECT}) {
            assertEquals("", ObrevikPreferences.getString(app, key));
        }
        assertEquals(0, launcherBadge());
        // The splash starts only after a delay, so 300 ms are idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        start.windowFocusChanged(true);
        // From the logged-out state, the splash leads back to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(start.get()).getComponent().getClassName());

        open(KIM, KIM_PW);
        // The logout page URL is taken over by the app, which returns true, reports completion and
        // ends the session once answered.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), page("logout.aspx")));
        assertEquals(app.getString(R.string.complete_logout), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.sessionCount(KIM) == 0);
    }

    @Test
    public void handedInLinkOpensServerPagesInTheWebViewAndOthersInTheBrowser() {
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_PIN_CODE, "1234");
        // The link rides on the intent the login screen started, as a notification or another app
        // would hand it in.
        Intent intent = signIn(KIM, KIM_PW).putExtra("linkUrl", page("board/list.aspx"));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The home page still loads first, and the link waits for that load to finish.
        assertTrue(loaded().contains("index_m.aspx"));
        shadowOf(web()).getWebViewClient().onPageFinished(web(), loaded());
        assertEquals(page("board/list.aspx"), loaded());

        // A link outside the server goes to the browser as ACTION_VIEW, and the web view keeps its
        // page.
        controller.newIntent(new Intent().putExtra("linkUrl", "https://example.org/news"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        assertEquals(page("board/list.aspx"), loaded());
    }
}
