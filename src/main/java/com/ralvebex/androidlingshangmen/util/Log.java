/*
 * Forwards to the platform log; debug lines are dropped unless Constants.DEBUG_MODE is set, while
 * error lines are always written.
 */
package com.ralvebex.androidlingshangmen.util;

import com.ralvebex.androidlingshangmen.Constants;

/**
 * android.util.Log 的薄包装，调试日志只在 DEBUG_MODE 下输出
 */
public class Log {

    public static void d(String tag, String msg) {
        if (Constants.DEBUG_MODE) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
