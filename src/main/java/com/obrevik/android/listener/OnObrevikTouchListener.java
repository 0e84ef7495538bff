/*
 * Declares a single callback method that receives an Android MotionEvent.
 */
package com.obrevik.android.listener;

import android.view.MotionEvent;

public interface OnObrevikTouchListener {
    void onTouch(MotionEvent motionEvent);
}
