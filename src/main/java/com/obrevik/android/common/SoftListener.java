/*
 * Callback that SoftHandler invokes with each message it receives.
 */
package com.obrevik.android.common;

import android.os.Message;

public interface SoftListener {
    public void handleMessage(Message message);
}
