/*
 * Declares the JPush message permission string, nested as permission like Android's own Manifest
 * class.
 */
package com.ralvebex.androidlingshangmen;

/**
 * 添加极光权限设置
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ralvebex.androidlingshangmen.permission.JPUSH_MESSAGE";
    }
}
