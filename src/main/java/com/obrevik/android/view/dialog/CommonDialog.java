/*
 * Shows an alert around one message and routes button taps to one listener fixed at construction.
 * Both public methods start from the shared builder, which adds the confirm button. The two-button
 * form then adds the cancel button before showing.
 */
package com.obrevik.android.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 공통 알림 다이얼로그 (버튼 1개 / 2개)
 * The first button confirms and the second cancels; a null button text means the default OK or
 * Cancel.
 */
public class CommonDialog {

    public interface DialogConfirmListener {
        void onConfirm();
        void onCancel();
    }

    private Activity mActivity;
    private DialogConfirmListener mListener;

    public CommonDialog(Activity activity, DialogConfirmListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Passing null gives the confirm button the platform's OK text.
     */
    public void showDialogOneButton(String msg) {
        builder(msg, null).show();
    }

    public void showDialogTwoButton(String msg, String firstBtnText, String secondBtnText) {
        AlertDialog.Builder builder = builder(msg, firstBtnText);
        // The negative slot is the one tied to onCancel, so the second text always labels the
        // cancelling button.
        builder.setNegativeButton(secondBtnText != null ? secondBtnText : mActivity.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed, and the tap then only closes the dialog.
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Non-cancelable, so back presses and outside taps cannot close the dialog; the listener hears
     * only from a button.
     */
    private AlertDialog.Builder builder(String msg, String confirmText) {
        return new AlertDialog.Builder(mActivity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(confirmText != null ? confirmText : mActivity.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same null check as the cancel path, so a listener-less
                                // dialog still closes on confirm.
                                if (mListener != null) {
                                    mListener.onConfirm();
                                }
                            }
                        });
    }
}
