/*
 * A modal spinner: an untitled dialog holding only a default ProgressBar, which the user cannot
 * dismiss.
 */
package com.obrevik.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 통신 중 표시하는 진행 다이얼로그
 */
public class ObrevikProgressDialog extends Dialog {

    public ObrevikProgressDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
