/*
 * Receives Firebase Cloud Messaging pushes, stores refreshed tokens in the preferences, and turns
 * each incoming message into one system notification. onMessageReceived reads either the
 * notification payload or, for data-only messages, the data map's title and body. Both routes then
 * pass title, body, a parsed badge count and a url to createNotification. That method builds the
 * notification for the running Android version, opens DummyActivity with the url as intent data
 * when tapped, and hands the badge count to BadgeCountUtil. The notification manager is cached in
 * a field after the first call.
 */
package com.obrevik.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrevik.android.R;
import com.obrevik.android.activity.DummyActivity;
import com.obrevik.android.activity.SplashActivity;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.util.BadgeCountUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Filled lazily by createNotification and reused for later messages while this service
     * instance lives.
     */
    private NotificationManager notifManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // handleNow only logs; the data payload itself is read further down, not here.
            handleNow();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            String strTitle = getString(R.string.push_title);
            String strMessage = getString(R.string.push_content);

            // The badge is read from the data map even for notification messages. Only a non-empty
            // all-digit string is parsed: "5" gives 5, while "-3", "abc" or a missing value give
            // 0. A digit string beyond int range still makes parseInt throw.
            String strBadgeCount = remoteMessage.getData().get("badge");
            int badgeCount = 0;
            if( !TextUtils.isEmpty(strBadgeCount) && TextUtils.isDigitsOnly(strBadgeCount) ) {
                badgeCount = Integer.parseInt(strBadgeCount);
            }

            // A missing url becomes "", so Uri.parse in createNotification gets a non-null string.
            String app_url = remoteMessage.getData().get("url");
            if(TextUtils.isEmpty(app_url)){
                app_url = "";
            }

            // A null title or body from the notification payload is replaced by "" before building
            // the notification.
            String title = (remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : "");
            String body = (remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : "");

            createNotification(this, title, body, badgeCount, app_url);
        }else{
            // Data-only message: its title, body, badge and url come from the data map instead.
            sendNotificationOnlyDataType(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Runs whenever Firebase issues a new token, so the stored value is the latest one
        // received.
        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Stores the new FCM token in the preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "token : "+token);

        ObrevikPreferences.putString(this, ObrevikPreferences.TAG_PUSH_TOKEN, token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_48)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                ;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel keeps its importance, so repeating this call on each
            // notification does not reset it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        // Fixed ID 1234 is also used by createNotification, so each new notification replaces the
        // one shown before.
        notificationManager.notify(1234 /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotificationOnlyDataType(RemoteMessage remoteMessage){
        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Any of title, body and badge may be absent from the data map; title and body then pass
        // through as null.
        String strBadgeCount = remoteMessage.getData().get("badge");
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String url = remoteMessage.getData().get("url");
        if(TextUtils.isEmpty(url)){
            url = "";
        }
        int badgeCount = 0;
        if( !TextUtils.isEmpty(strBadgeCount) && TextUtils.isDigitsOnly(strBadgeCount) ) {
            badgeCount = Integer.parseInt(strBadgeCount);
        }

        createNotification(this, title, body, badgeCount, url);
    }

    /**
     * context supplies the channel id, the manager and the channel name, while the pending intent
     * and the badge update use this service itself. badgeCount goes both into the notification's
     * number and to BadgeCountUtil.
     */
    public void createNotification(Context context, String strTitle, String strMessage, int badgeCount, String url){

        String channelId = context.getString(R.string.default_notification_channel_id);

        if(notifManager == null){
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder;
        // Android 8.0 and later need a channel; earlier versions ignore the channel id and take
        // priority from the builder instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) { //26
            // The first message's title, or the default push title when it has none, becomes the
            // channel name. After that the existing channel is reused unchanged, because its name
            // and importance stay as first created.
            NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId,
                        TextUtils.isEmpty(strTitle) ? context.getString(R.string.push_title) : strTitle,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setShowBadge(true);
                notifManager.createNotificationChannel(mChannel);
            }

            builder = new NotificationCompat.Builder(context, channelId);
            // Tapping opens DummyActivity with the url as its data. SINGLE_TOP with CLEAR_TOP
            // reuses a DummyActivity already in the task, clearing activities above it, rather
            // than starting a second one.
            Intent intent = new Intent(context, DummyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));

            // Every message uses request code 0, and FLAG_ONE_SHOT makes the pending intent usable
            // for a single launch.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // setNumber passes the badge count to launchers that show it; BADGE_ICON_SMALL picks
            // the small icon for the badge.
            builder.setContentTitle(strTitle).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setSmallIcon(R.drawable.icon_48)
                    .setContentText(strMessage)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND| NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true).setNumber(badgeCount).setContentIntent(pendingIntent).setTicker(strMessage);

        } else {
            builder = new NotificationCompat.Builder(context, channelId);
            Intent intent = new Intent(context, DummyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            builder.setContentTitle(strTitle).setSmallIcon(R.drawable.icon_48)
                    .setContentText(strMessage)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND| NotificationCompat.DEFAULT_VIBRATE)
                    .setAutoCancel(true).setContentIntent(pendingIntent).setTicker(strMessage).setNumber(badgeCount)
                    .setPriority(Notification.PRIORITY_HIGH);

        }
        Notification notification = builder.build();
        // The same ID is used every time, so a new message replaces the previous notification
        // instead of adding another.
        notifManager.notify(1234, notification);

        BadgeCountUtil badgeCountUtil = new BadgeCountUtil();
        // The count comes from this message alone; when it had no usable badge value, the count
        // passed is 0.
        badgeCountUtil.updateBadgeCount(this, badgeCount);
    }
}
