/*
 * Screenless entry point for incoming link intents. It reads the intent's data URI, keeps it only
 * if it belongs to the configured server, and then always finishes. If the app is already running,
 * it forwards to MainActivity, unless a login or PIN screen tops one of up to three running tasks.
 * Otherwise it starts SplashActivity. A matching URI travels along as the linkUrl extra.
 */
package com.obrevik.android.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obrevik.android.R;
import com.obrevik.android.common.CommonConstant;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.common.ServerConstant;

public class DummyActivity extends AppCompatActivity {

    private static final String TAG = "G-Ware_Dummy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);

        String serverUrl = ServerConstant.getServerUrl(this, ObrevikPreferences.getString(DummyActivity.this, "serverUrl"));
        String strUrl = "";
        try {
            Uri scheme = getIntent().getData();
            Log.d(TAG, "push uri : " + scheme);
            if (scheme != null) {
                // String concatenation turns the URI into its text form for prefix matching.
                strUrl = scheme + "";
                if (!isServerUrl(strUrl, serverUrl)) {
                    finish();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onCreate");
        // Static flag telling whether the app has already started in this process.
        if (CommonConstant.bAppRunned) {
            boolean bFlag = false;
            ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Only the three most recent tasks are inspected.
            int count = mngr.getRunningTasks(3).size();

            // bFlag: a login or PIN screen is on top of a running task
            for (int i = 0; i < count; i++) {
                ComponentName cn = mngr.getRunningTasks(3).get(i).topActivity;
                Log.d("", cn.getClassName());
                if (cn.getClassName().contains("LoginActivity") || cn.getClassName().contains("PinActivity")) {
                    bFlag = true;
                    break;
                }
            }

            if (!bFlag) {
                Intent intent = new Intent(DummyActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it, without a transition animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (isServerUrl(strUrl, serverUrl)) {
                    intent.putExtra("linkUrl", strUrl);
                }
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(DummyActivity.this, SplashActivity.class);
            if (isServerUrl(strUrl, serverUrl)) {
                intent.putExtra("linkUrl", strUrl);
            }
            startActivity(intent);
            Log.d(TAG, "CommonConstant.bAppRunned : false");
        }

        // Reached on every path, so this activity never stays in the back stack.
        finish();
    }

    /**
     * Prefix match on a path boundary. For a server base X, the URLs X, X/page, X?q and X#f match,
     * while X2 fails because the character after the prefix is '2'. A null or empty base never
     * matches.
     */
    private static boolean isServerUrl(String url, String serverUrl) {
        if (url == null || serverUrl == null || serverUrl.isEmpty() || !url.startsWith(serverUrl)) {
            return false;
        }
        // A base ending in '/' already ends on a boundary, so any continuation is accepted.
        if (url.length() == serverUrl.length() || serverUrl.endsWith("/")) {
            return true;
        }
        char next = url.charAt(serverUrl.length());
        return next == '/' || next == '?' || next == '#';
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }
}
