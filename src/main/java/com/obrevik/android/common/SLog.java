/*
 * Debug logging gate: d forwards to Log.d only while mDebugState, false by default, is true.
 */
package com.obrevik.android.common;

import android.util.Log;

/**
 * 로그 남기는 모듈
 */

public class SLog {

    private static boolean mDebugState;



    public static void d( String tag, String msg ) {

        if( mDebugState == false ){
            return;
        }

        Log.d( tag, msg );
    }
}
