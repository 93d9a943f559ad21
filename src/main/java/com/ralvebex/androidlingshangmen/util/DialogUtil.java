/*
 * Shows two AlertDialogs with fixed Chinese titles and button labels: a confirm/cancel message box
 * and a single-choice list taken from an array resource. Each is built and shown in one call and
 * no handle is returned, so callers react only through the listeners they pass.
 */
package com.ralvebex.androidlingshangmen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框和单选对话框
 */
public class DialogUtil {

    /**
     * 确定/取消对话框，ok 为确定按钮的动作
     */
    public static void showSimpleDialog(Context context, String message,
                                        DialogInterface.OnClickListener ok,
                                        DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", ok)
                .setNegativeButton("取消", cancel)
                .show();
    }

    /**
     * 性别单选框：点选一项时调用 itemClick，按确定时调用 ok
     */
    public static void chooseSex(Context context, int checkedItem,
                                 DialogInterface.OnClickListener itemClick,
                                 DialogInterface.OnClickListener ok,
                                 String title, int arrayResId) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(arrayResId, checkedItem, itemClick)
                .setPositiveButton("确定", ok)
                .setNegativeButton("取消", null)
                .show();
    }
}
