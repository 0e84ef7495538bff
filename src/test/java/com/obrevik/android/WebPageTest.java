/*
 * Drives MainActivity's web view under Robolectric by calling the WebViewClient and
 * WebChromeClient the activity installed, then checking the intents, dialogs, toasts, permission
 * requests and view states that the shadows record. Every test first calls open(), which signs in
 * through openMain and caches the web view, its two clients and page URLs built from
 * serverAddress. The helpers back() and idle() press the back key and advance the main looper's
 * clock. The upload test also registers MediaStoreStub as the media provider and fakes
 * ExplorerActivity's answer with chosen().
 */
package com.obrevik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;

import com.obrevik.android.activity.ExplorerActivity;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.stub.MediaStoreStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 13 and 14: the main screen's web view rules and the page's file upload. */
public class WebPageTest extends AppRun {

    private MainActivity main;
    private WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;
    private String site, board, home;

    private void open() {
        main = openMain("kim.sj", "Kim!2024").get();
        // The web view is child 0 of the container; child 1 is the fail screen read in the error
        // test, so both tests depend on this order.
        web = (WebView) ((ViewGroup) main.findViewById(R.id.fl_main_web_container)).getChildAt(0);
        // The shadow returns the clients the activity set, so the tests call their callbacks
        // directly without loading any page.
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
        site = "http://" + serverAddress + "/";
        board = site + "board/list.aspx";
        home = site + "main/main.aspx";
    }

    private boolean back() {
        // Returns onKeyDown's answer: true when the activity consumed the key (closed a popup or
        // went back), false when it let the key through.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void idle(int seconds) {
        // Moves the main looper's clock forward and runs the messages due by then, which is how
        // the 2-second exit window and the 15-second timeout are reached without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void linksGoToBrowserDialerLogoutAndLocationPrompt() {
        open();
        // A URL on the groupware site returns false, so the web view loads it itself; another site
        // returns true and is started for a result with request code 3000.
        assertFalse(client.shouldOverrideUrlLoading(web, board));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://x.org/"));
        ShadowActivity.IntentForResult other = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, other.intent.getAction());
        assertEquals("https://x.org/", other.intent.getDataString());
        assertEquals(3000, other.requestCode);

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:021234"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, site + "logout.aspx"));
        assertEquals(app.getString(R.string.complete_logout), latestDialogMessage());

        // With GPS off, the location check asks for fine location and then offers the GPS setting;
        // the positive answer opens the location source settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertTrue(client.shouldOverrideUrlLoading(web, "obrevik://location_permission_check"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(app.getString(R.string.setting_gps_on_off), latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        open();
        List<JsResult> confirmed = new ArrayList<>();
        // Both results report confirmation into one list, so the final check shows that the alert
        // was confirmed while the confirm, answered negatively, was only cancelled.
        JsResult alert = new JsResult(confirmed::add), confirm = new JsResult(confirmed::add);
        assertTrue(chrome.onJsAlert(web, site, "Saved.", alert));
        assertEquals("Saved.", latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(chrome.onJsConfirm(web, site, "Delete?", confirm));
        assertEquals("Delete?", latestDialogMessage());
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(alert), confirmed);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void backClosesPopupThenGoesBackThenAsksForASecondBack() {
        open();
        // The hit test result names the link behind the popup; onCreateWindow fills the transport
        // carried by the message with the new web view.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, site + "approval/list.aspx"));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        assertSame(popup, web.getChildAt(0));
        // The first back press closes and destroys the popup instead of navigating the main page.
        assertTrue(back());
        assertEquals(0, web.getChildCount());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        int toasts = ShadowToast.shownToastCount();
        web.loadUrl(board);
        // After loadUrl alone the shadow has no history to go back to, and the key is not
        // consumed.
        assertFalse(back());
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(board);
        assertTrue(back());
        assertEquals(home, web.getUrl());
        // Going back through history shows no toast, unlike the exit prompt below.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(back());
        assertEquals(app.getString(R.string.really_exit), ShadowToast.getTextOfLatestToast());
        // Two seconds later the first press's window has passed, so this press counts as a first
        // press again: a second toast appears and the process is not killed, giving toasts + 2.
        idle(2);
        back();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pageErrorOrFifteenSecondsShowFailScreenWithBackAndRetry() {
        open();
        View fail = ((ViewGroup) main.findViewById(R.id.fl_main_web_container)).getChildAt(1);
        client.onPageStarted(web, board, null);
        // The error arrives between start and finish, and the fail screen stays visible after
        // onPageFinished.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", board);
        client.onPageFinished(web, board);
        assertEquals(View.VISIBLE, fail.getVisibility());
        // Retry loads the main page, not the board URL that failed.
        main.findViewById(R.id.btn_fail_retry).performClick();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, home, null);
        client.onPageFinished(web, home);
        // The retried page finished, so when the 15-second timer runs out the fail screen stays
        // hidden.
        idle(15);
        assertEquals(View.GONE, fail.getVisibility());

        client.onPageStarted(web, board, null);
        // A page that starts but never finishes shows the fail screen once 15 seconds pass.
        idle(15);
        assertEquals(View.VISIBLE, fail.getVisibility());
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory(board);
        // The fail screen's back button goes back in history, from board to home.
        main.findViewById(R.id.btn_fail_back).performClick();
        assertEquals(home, web.getUrl());
    }

    @Test
    public void downloadsGoToDownloadManagerAndBridgeScrollsToTop() throws Exception {
        open();
        // The arguments are URL, user agent, content disposition, MIME type and length; the
        // activity enqueues exactly one DownloadManager request and shows the start toast.
        shadowOf(web).getDownloadListener().onDownloadStart(site + "file.aspx?id=7", "WebView", "attachment; filename=\"a.pdf\"", "application/pdf", 2048);
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(app.getString(R.string.file_download_start), ShadowToast.getTextOfLatestToast());

        web.scrollTo(0, 400);
        // Page scripts reach the object registered under the name "android"; reflection calls
        // scrollToTop as the page would, after checking for the @JavascriptInterface annotation
        // that the web view requires.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method scrollToTop = bridge.getClass().getMethod("scrollToTop");
        assertTrue(scrollToTop.isAnnotationPresent(JavascriptInterface.class));
        scrollToTop.setAccessible(true);
        scrollToTop.invoke(bridge);
        // idle(0) runs work already posted to the main looper, where the scroll happens.
        idle(0);
        assertEquals(0, web.getScrollY());
    }

    /**
     * Inserts a row whose DATA column is the file path and returns its content URI, which the
     * activity must later find for that path.
     */
    private Uri media(Uri table, String path) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        return app.getContentResolver().insert(table, row);
    }

    /** What ExplorerActivity returns on OK: its request intent with the chosen files' arrays. */
    private Intent chosen(Intent request, String... paths) {
        // For ".../Download/plan.docx" the name is "plan.docx" and the extension "docx"; a name
        // without a dot gives the whole name as its extension, because lastIndexOf returns -1.
        String[] names = new String[paths.length], extensions = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            names[i] = paths[i].substring(paths[i].lastIndexOf('/') + 1);
            extensions[i] = names[i].substring(names[i].lastIndexOf('.') + 1);
        }
        // Copying the request intent keeps its extras, such as mode, beside the three arrays.
        return new Intent(request).putExtra("name", names).putExtra("path", paths).putExtra("extension", extensions);
    }

    @Test
    public void fileChooserHandsImageAndDocumentToPageAsContentUris() {
        // The stub must be registered under MediaStore's authority before media() inserts into it.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        String dir = Environment.getExternalStorageDirectory() + "/Download/";
        Uri plan = media(MediaStore.Files.getContentUri("external"), dir + "plan.docx");
        Uri photo = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dir + "photo.jpg");
        open();
        List<Uri[]> page = new ArrayList<>();
        // Without read permission the chooser shows a toast and requests it; ExplorerActivity
        // opens only after the grant comes back.
        assertTrue(chrome.onShowFileChooser(web, page::add, null));
        assertEquals(app.getString(R.string.please_file_read_permission), ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // 0 is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult explorer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExplorerActivity.class.getName(), explorer.intent.getComponent().getClassName());
        assertEquals(2, explorer.intent.getIntExtra("mode", 0));
        shadowOf(main).receiveResult(explorer.intent, Activity.RESULT_OK, chosen(explorer.intent, dir + "plan.docx", dir + "photo.jpg"));
        // The page gets the content URIs in the order the files were chosen, a document from the
        // files table and an image from the images table.
        assertArrayEquals(new Uri[]{plan, photo}, page.get(0));

        // Permission is now granted, so the explorer opens at once.
        assertTrue(chrome.onShowFileChooser(web, page::add, null));
        explorer = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(explorer.intent, Activity.RESULT_OK, chosen(explorer.intent, dir + "notes.hwp"));
        assertEquals(app.getString(R.string.not_support_file_upload), latestDialogMessage());
        // An unsupported file gives a dialog, and the page callback receives null.
        assertNull(page.get(1));

        assertTrue(chrome.onShowFileChooser(web, page::add, null));
        explorer = shadowOf(main).getNextStartedActivityForResult();
        // A png that has no MediaStore row fails in the same way, so a known extension alone is
        // not enough.
        shadowOf(main).receiveResult(explorer.intent, Activity.RESULT_OK, chosen(explorer.intent, dir + "unindexed.png"));
        assertEquals(app.getString(R.string.not_support_file_upload), latestDialogMessage());
        assertNull(page.get(2));
    }
}
