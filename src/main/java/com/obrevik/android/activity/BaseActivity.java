/*
 * Common base for the app's activities: each one gets its own ApiController and, below Android O,
 * a portrait lock. On every resume it decides whether to cover the screen with the PIN screen.
 * That decision combines stored preferences with ObrevikApplication's foreground status, so it
 * only fires after the application has seen a UI-hidden trim followed by a resume. It also
 * provides helpers for a reusable progress dialog, one- and two-button dialogs, a selection
 * dialog, killing the process and wiping stored login and settings values.
 */
package com.obrevik.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.obrevik.android.ObrevikApplication;
import com.obrevik.android.R;
import com.obrevik.android.common.ObrevikPreferences;
import com.obrevik.android.network.ApiController;
import com.obrevik.android.util.BadgeCountUtil;
import com.obrevik.android.view.dialog.CommonDialog;
import com.obrevik.android.view.dialog.ObrevikProgressDialog;
import com.obrevik.android.view.dialog.SelectDialog;

public class BaseActivity extends FragmentActivity {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Holds this activity so listeners and inner classes can reach it; assigned in the
     * constructor.
     */
    public BaseActivity mActivity;
    protected ApiController mApiController;

    protected final int ACTIVITY_CODE_LOADING = 1;
    protected final int ACTIVITY_CODE_LOGIN = 2;
    protected final int ACTIVITY_CODE_MAIN = 3;

    protected final String TAG_IS_SUCCESS = "isSuccess";

    public BaseActivity() {
        mActivity = this;
        mApiController = null;
        mProgressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android O on, no orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setBase();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When the flag is set, exactly one resume is skipped and the flag is cleared, so the
        // following resume runs the PIN check again.
        if (ObrevikPreferences.getBoolean(this, "isAttachedFileOpend")) {
            ObrevikPreferences.putBoolean(this, "isAttachedFileOpend", false);
            return;
        }

        // Writes false even when the flag was never set, so the stored value is false after every
        // resume that gets this far.
        ObrevikPreferences.putBoolean(this, "isAttachedFileOpend", false);

        // These screens are themselves part of the login and PIN flow, so prompting from them
        // would stack a PIN screen on top of a PIN screen.
        if (this instanceof LoginActivity || this instanceof PinActivity || this instanceof SplashActivity) return;

        if (ObrevikPreferences.getBoolean(mActivity, "isEasyLogin")) {

            // The check runs only when the application object is this app's own class, since the
            // status lives there.
            if (getApplication() instanceof ObrevikApplication) {
                if (((ObrevikApplication) getApplication()).isReturnedForground()) {
                    Log.d(TAG, "onResume: isReturnedForground");
                    String pinCode = ObrevikPreferences.getString(mActivity, "pinCode");
                    Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                    // NEW_TASK is added because the intent is started with the application context
                    // rather than the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // PinActivity receives the stored PIN and a mode value as extras.
                    intent.putExtra("mode", 4);
                    intent.putExtra("pinCode", pinCode);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }

    }

    private void setBase() {
        mApiController = new ApiController();
    }

    private ObrevikProgressDialog mProgressDialog = null;

    public void startProgress() {
        // Built lazily once per activity and reused, so repeated calls show the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ObrevikProgressDialog(this);
        }
        mProgressDialog.show();
    }

    public void endProgress() {
        // Does nothing if startProgress was never called.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Passes no listener, so the dialog is only shown.
     */
    public void showDialogOneButton(String msg) {
        CommonDialog commonDialog = new CommonDialog(this, null);
        commonDialog.showDialogOneButton(msg);
    }

    public void showDialogTwoButton(String msg) {
        CommonDialog commonDialog = new CommonDialog(this, null);
        commonDialog.showDialogTwoButton(msg, null, null);
    }

    public void showDialogOneButton(String msg, CommonDialog.DialogConfirmListener dialogConfirmListener) {
        CommonDialog commonDialog = new CommonDialog(this, dialogConfirmListener);
        commonDialog.showDialogOneButton(msg);
    }

    public void showDialogTwoButton(String msg, CommonDialog.DialogConfirmListener dialogConfirmListener) {
        CommonDialog commonDialog = new CommonDialog(this, dialogConfirmListener);
        commonDialog.showDialogTwoButton(msg, null, null);
    }

    public void showDialogTwoButton(String msg, String firstBtnText, String secondBtnText, CommonDialog.DialogConfirmListener dialogConfirmListener) {
        CommonDialog commonDialog = new CommonDialog(this, dialogConfirmListener);
        commonDialog.showDialogTwoButton(msg, firstBtnText, secondBtnText);
    }

    /**
     * Two-button dialog with the network-retry message; the listener's response decides what
     * happens next.
     */
    public void showRertyDialog(CommonDialog.DialogConfirmListener dialogConfirmListener) {
        showDialogTwoButton(getResources().getString(R.string.retry_network), dialogConfirmListener);
    }

    public void showSelectMultiCheckPopup(String strTitle, String[] items, SelectDialog.SelectDialogListener selectDialogListener) {
        SelectDialog selectDialog = new SelectDialog(this, items, selectDialogListener);
        selectDialog.setTitle(strTitle);
        // Back and outside touches cannot dismiss it, so the user must answer through the dialog
        // itself.
        selectDialog.setCancelable(false);
        selectDialog.show();
    }

    public void kill() {
        // Ends the current process at once, so no further lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }

    /**
     * Logout reset: zeroes the badge and clears the session, push token, user identity, menu
     * layout and every login shortcut flag. Clearing isEasyLogin also stops onResume from showing
     * the PIN screen.
     */
    protected void resetPreferences() {
        new BadgeCountUtil().updateBadgeCount(mActivity, 0);
        ObrevikPreferences.putString(mActivity, "sessionId", "");
        ObrevikPreferences.putString(mActivity, "pushToken", "");
        ObrevikPreferences.putBoolean(mActivity, "isAlarm", false);
        ObrevikPreferences.putInt(mActivity, "refresh_period", 0);

        ObrevikPreferences.putString(mActivity, "userId", "");
        ObrevikPreferences.putString(mActivity, "userPassword", "");
        ObrevikPreferences.putString(mActivity, "userName", "");
        ObrevikPreferences.putString(mActivity, "userPart", "");
        ObrevikPreferences.putString(mActivity, "userPosition", "");

        ObrevikPreferences.putInt(mActivity, "obrevikVersion", 0);
        ObrevikPreferences.putString(mActivity, "footSkinColor", "");
        ObrevikPreferences.putString(mActivity, "strMenuArray", "");
        ObrevikPreferences.putString(mActivity, "strBottomMenuVisibleArray", "");

        ObrevikPreferences.putBoolean(mActivity, "isAutoLogin", false);
        ObrevikPreferences.putBoolean(mActivity, "isEasyLogin", false);
        ObrevikPreferences.putBoolean(mActivity, "isFingerprintLogin", false);
    }
}
