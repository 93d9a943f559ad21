/*
 * Shows incoming push notices as a dialog on the Activity it was built with. onReceive reads the
 * JPushAction and title from the broadcast and asks the action for a target Intent. When there is
 * a target, the dialog offers a button that starts it plus a cancel button; otherwise it has only
 * a confirm button.
 */
package com.ralvebex.androidlingshangmen.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvebex.androidlingshangmen.Constants;

/**
 * 前台页面收到的推送（JPushReceiver 本地广播 RECEIVER_JPUSHACTION）：弹框显示，点查看打开推送的页面
 */
public class JPushActionReceiver extends BroadcastReceiver {
    private Activity activity;

    public JPushActionReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A dialog cannot be shown on a finishing Activity, so the broadcast is dropped.
        if (activity.isFinishing()) {
            return;
        }
        final JPushAction action = (JPushAction) intent.getSerializableExtra(Constants.EXTRA_KEY_JPUSHACTION);
        String title = intent.getStringExtra(Constants.EXTRA_KEY_JPUSHACTION_TITLE);
        // A missing extra gives a null action, which is handled the same way as an action with no
        // target.
        final Intent goIntent = action == null ? null : action.outApp(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("新消息")
                .setMessage(title);
        if (goIntent == null) {
            builder.setPositiveButton("确定", null);
        } else {
            builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the screen from the held Activity, so it joins that Activity's task
                    // without needing FLAG_ACTIVITY_NEW_TASK.
                    activity.startActivity(goIntent);
                }
            }).setNegativeButton("取消", null);
        }
        builder.show();
    }
}
