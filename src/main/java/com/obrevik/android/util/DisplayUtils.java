/*
 * Converts dp to pixels by the display density: at density 2.0, 16 dp gives 32 px.
 * convertDpToPixel is getPX with its arguments swapped.
 */
package com.obrevik.android.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp 와 pixel 변환
 */
public class DisplayUtils {

    public static float getPX(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertDpToPixel(float dp, Context context) {
        return getPX(context, dp);
    }
}
