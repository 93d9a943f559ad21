/*
 * Runs an Alipay payment and reports its outcome to a PayListener. pay calls the SDK's PayTask.pay
 * on a new thread and extracts the resultStatus code with getResultStatus. It then posts back to
 * the Activity's UI thread, where exactly one of the three listener methods is called, with a
 * toast for pending or failed results.
 */
package com.ralvebex.androidlingshangmen.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台线程调起支付，在主线程回报结果
 */
public class AlipayUtil {

    public interface PayListener {
        void onPaySuccess();

        void onPayProcessing();

        void onPayFailed();
    }

    public static void pay(final Activity activity, final String orderInfo, final PayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The SDK call runs on this background thread; only its returned result string is
                // used afterwards.
                final String status = getResultStatus(new PayTask(activity).pay(orderInfo, true));
                // The listener and toast calls touch the UI, so they are posted back to the main
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 9000 paid, 8000 paid but still being confirmed, anything else failed.
                        if ("9000".equals(status)) {
                            listener.onPaySuccess();
                        } else if ("8000".equals(status)) {
                            ToastUtil.show(activity, "支付结果确认中");
                            listener.onPayProcessing();
                        } else {
                            ToastUtil.show(activity, "支付失败");
                            listener.onPayFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus
     */
    static String getResultStatus(String result) {
        String key = "resultStatus={";
        // A null result, or one without the key, gives an empty status, which falls into the
        // failure branch.
        if (result == null || !result.contains(key)) {
            return "";
        }
        // For "resultStatus={9000};memo={}", start lands just past the opening brace and end at
        // the next closing brace, which gives "9000".
        int start = result.indexOf(key) + key.length();
        int end = result.indexOf("}", start);
        // An opening brace with no closing brace also gives an empty status.
        return end < 0 ? "" : result.substring(start, end);
    }
}
