/*
 * Shows a message in a short toast on the given context.
 */
package com.ralvebex.androidlingshangmen.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
