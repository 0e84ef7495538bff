/*
 * Broadcasts a launcher badge count update carrying this package's name and the class of its
 * launch activity, so a launcher can match the count to the app's icon.
 */
package com.obrevik.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * 런처 아이콘 배지 카운트 갱신
 */
public class BadgeCountUtil {

    public void updateBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch component there is no class name to put in the extras, so nothing is
        // sent.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
