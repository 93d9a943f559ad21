package com.ralvebex.androidlingshangmen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框，只有一个确定按钮
 */
public class AlertUtil {

    public static void show(Context context, String message) {
        // A dialog needs a live window; a finishing screen gets nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
