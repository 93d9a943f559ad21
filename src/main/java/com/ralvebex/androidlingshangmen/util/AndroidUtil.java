/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel: 10dp at density
 * 1.5 gives 15.
 */
package com.ralvebex.androidlingshangmen.util;

import android.content.Context;

public class AndroidUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
