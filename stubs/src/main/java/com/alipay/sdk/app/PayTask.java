// Stand-in for the Alipay SDK's PayTask. No payment can be made here: pay() always answers
// "not paid" (resultStatus 6001, cancelled by the user) in the result format of the real SDK.
// Like the real one, call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
