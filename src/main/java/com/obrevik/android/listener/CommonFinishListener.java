/*
 * Declares a single no-argument callback method, onFinish, for implementers to receive.
 */
package com.obrevik.android.listener;

public interface CommonFinishListener {
    void onFinish();
}
