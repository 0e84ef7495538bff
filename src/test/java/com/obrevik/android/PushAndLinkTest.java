/*
 * Checks push handling and deep-link entry. Messages go directly to the messaging service's
 * onMessageReceived as RemoteMessage bundles. receive then reads notification 1234 from the shadow
 * NotificationManager and returns the intent its tap would send, while lastBadge reads the count
 * from the newest broadcast. The link tests build DummyActivity with a URL and check what it
 * starts, which depends on the static CommonConstant.bAppRunned flag, the stored server address
 * and the running task list. A token refresh and the job service's start and stop are checked as
 * well.
 */
package com.obrevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.firebase.jobdispatcher.JobParameters;
import com.google.firebase.messaging.RemoteMessage;
import com.obrevik.android.activity.DummyActivity;
import com.obrevik.android.activity.LoginActivity;
import com.obrevik.android.activity.MainActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.CommonConstant;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.fcm.MyFirebaseMessagingService;
import com.obrevik.android.fcm.MyJobService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

/** Jobs 21 and 22: push messages become a notification and a badge; its tap enters through DummyActivity. */
public class PushAndLinkTest extends AppRun {

    @Before
    public void appNotRunning() {
        // bAppRunned is static, so its value carries over between tests in the same JVM; resetting
        // it here makes every test start as if the app were not running.
        CommonConstant.bAppRunned = false;
    }

    /** Hands the message to the service as the host does and returns the posted notification's tap intent. */
    private Intent receive(MyFirebaseMessagingService service, Bundle message) {
        service.onMessageReceived(new RemoteMessage(message));
        // Reads the notification posted under id 1234; if there is none, posted is null and the
        // next line throws.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Looks only at the newest broadcast, so it reflects the latest message; the -1 default
        // below marks a missing extra.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        return badge.getIntExtra("badge_count", -1);
    }

    @Test
    public void notificationAndDataMessagesPostOneNotificationThatOpensTheLinkAndSetTheBadge() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle message = new Bundle();
        // The gcm.n. entries give the message a notification part with a title and body, as
        // RemoteMessage reads them; badge and url are carried as data.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Approval");
        message.putString("gcm.n.body", "A document waits for you");
        message.putString("badge", "5");
        message.putString("url", "http://" + serverAddress + "/approval/waiting.aspx");
        Intent tap = receive(service, message);
        assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://" + serverAddress + "/approval/waiting.aspx", tap.getDataString());
        assertEquals(5, lastBadge());

        Bundle data = new Bundle();
        data.putString("title", "Mail");
        // A badge that does not parse as a number gives 0, and a message without url leaves the
        // tap intent with an empty data string.
        data.putString("badge", "seven");
        tap = receive(service, data);
        assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("", tap.getDataString());
        assertEquals(0, lastBadge());
        // Both messages use the same notification id, so the second replaces the first and only
        // one remains.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        service.onNewToken("token-42");
        assertEquals("token-42", ObrevikPreferences.getString(app, ObrevikPreferences.TAG_PUSH_TOKEN));

        ServiceController<MyJobService> job = Robolectric.buildService(MyJobService.class, new Intent("my-job-tag")).create();
        // The service stops itself with the start id it was given, 1 here, and onStopJob returns
        // false to ask for no reschedule.
        job.startCommand(0, 1);
        assertEquals(1, shadowOf(job.get()).getStopSelfId());
        assertFalse(job.get().onStopJob(new JobParameters()));
    }

    @Test
    public void aFirstMessageWithoutATitleStillNamesTheChannel() {
        // An empty bundle has no title, yet the default channel is still created and named with
        // push_title.
        receive(Robolectric.setupService(MyFirebaseMessagingService.class), new Bundle());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.push_title), manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)).getName());
    }

    private Intent tapLink(String url) {
        Intent tap = new Intent(app, DummyActivity.class).setData(Uri.parse(url));
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
        // Returns null when DummyActivity starts nothing.
        return shadowOf(dummy).getNextStartedActivity();
    }

    @Test
    public void linkEntryGoesToSplashOrTheRunningMainScreenAndPassesOnlyServerLinks() {
        String link = "http://" + serverAddress + "/board/list.aspx?no=3";
        // Stores the server address so that a link on that host counts as a server link.
        ObrevikPreferences.putString(app, ObrevikPreferences.TAG_SERVER_URL, serverAddress);
        Intent splash = tapLink(link);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(link, splash.getStringExtra("linkUrl"));

        ActivityController<MainActivity> main = openMain("kim.sj", "Kim!2024");
        CommonConstant.bAppRunned = true;
        // A link to another host still starts an activity, but that activity gets no linkUrl.
        assertNull(tapLink("http://elsewhere.example.com/board/list.aspx").getStringExtra("linkUrl"));
        Intent toMain = tapLink(link);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(link, toMain.getStringExtra("linkUrl"));
        // Delivering the intent to the running main screen makes the first web view in its
        // container load the link.
        main.newIntent(toMain);
        WebView web = (WebView) ((FrameLayout) main.get().findViewById(R.id.fl_main_web_container)).getChildAt(0);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LoginActivity.class);
        // With the login screen at the top of the task list, the tap starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertNull(tapLink(link));
    }
}
