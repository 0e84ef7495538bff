/*
 * A Handler that passes each message to a SoftListener held only by weak reference, so queued
 * messages do not keep the listener alive.
 */
package com.obrevik.android.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SoftHandler extends Handler {

    private WeakReference<SoftListener> handlerListener = null;

    public SoftHandler(SoftListener listener){
        handlerListener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        SoftListener getListener = handlerListener.get();

        // The listener has already been collected, so the message is dropped.
        if( getListener == null )
        {
            return;
        }

        getListener.handleMessage(msg);
    }

}
