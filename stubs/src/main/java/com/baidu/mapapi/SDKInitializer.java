// Stand-in for the Baidu Map SDK's SDKInitializer: there is no map engine to start, it only notes the call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
