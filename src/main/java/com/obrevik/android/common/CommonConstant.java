/*
 * App-wide statics: a push project number string and a mutable run flag that any code may read or
 * set.
 */
package com.obrevik.android.common;

public class CommonConstant {
    public static final String PUSH_PROJECT_NUMBER = "YOUR_PUSH_PROJECT_NUMBER";
    public static boolean bAppRunned = false;
}
