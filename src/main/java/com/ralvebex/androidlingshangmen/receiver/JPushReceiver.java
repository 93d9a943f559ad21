/*
 * Handles three kinds of JPush broadcast: custom message received, notification received and
 * notification opened. Any other action, or an intent with no extras, is ignored. Each push's
 * extra JSON becomes a JPushAction, and a title is taken from the push. An opened notification
 * starts MainActivity with the action. A received push is relayed as a local broadcast with the
 * action and title, and a custom message that no local receiver takes also starts MainActivity.
 */
package com.ralvebex.androidlingshangmen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvebex.androidlingshangmen.Constants;
import com.ralvebex.androidlingshangmen.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的接收者。推送的附加字段转成 JPushAction：
 * 点开通知时打开主页，由主页打开推送的页面；
 * 收到推送时本地广播给前台页面（BaseActivity 在前台时注册 JPushActionReceiver），
 * 没有页面在前台时，自定义消息（不进通知栏）也打开主页。
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // Without extras there is no payload to read, and without an action the kind of push
        // cannot be told.
        if (bundle == null || action == null) {
            return;
        }
        boolean isMessage = JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action);
        if (!isMessage && !JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)
                && !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            return;
        }
        JPushAction pushAction = JPushAction.fromJson(bundle.getString(JPushInterface.EXTRA_EXTRA));
        // Extra JSON that cannot be parsed still gives an empty action, so the relayed broadcast
        // always carries one. Its outApp returns null, which leads to an information-only dialog.
        if (pushAction == null) {
            pushAction = new JPushAction();
        }
        // Custom messages and notifications keep their title under different keys. When the title
        // is empty, the message body or alert text is used, e.g. a notification with no title
        // shows its alert text.
        String title = bundle.getString(isMessage ? JPushInterface.EXTRA_TITLE : JPushInterface.EXTRA_NOTIFICATION_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = bundle.getString(isMessage ? JPushInterface.EXTRA_MESSAGE : JPushInterface.EXTRA_ALERT);
        }

        // Opening a notification never relays a local broadcast.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            openMain(context, pushAction);
            return;
        }
        Intent local = new Intent(Constants.RECEIVER_JPUSHACTION);
        local.putExtra(Constants.EXTRA_KEY_JPUSHACTION, pushAction);
        local.putExtra(Constants.EXTRA_KEY_JPUSHACTION_TITLE, title);
        // sendBroadcast is false when no screen is in front to take it.
        boolean taken = LocalBroadcastManager.getInstance(context).sendBroadcast(local);
        // A received notification that no receiver takes is left alone, while a custom message
        // starts MainActivity, since a custom message puts nothing in the notification bar to tap
        // later.
        if (!taken && isMessage) {
            openMain(context, pushAction);
        }
    }

    private void openMain(Context context, JPushAction pushAction) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constants.EXTRA_KEY_JPUSHACTION, pushAction);
        // NEW_TASK is required to start an Activity from a receiver's non-Activity context.
        // CLEAR_TOP removes screens above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
