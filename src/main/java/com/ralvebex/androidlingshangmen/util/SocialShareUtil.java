/*
 * Adds share targets to the Umeng social SDK: QQ friends, QZone, WeChat chats and WeChat Moments.
 * Each method registers one platform with a handler built from the app id and secret in Constants,
 * so callers choose the platforms by the methods they call.
 */
package com.ralvebex.androidlingshangmen.util;

import android.app.Activity;

import com.ralvebex.androidlingshangmen.Constants;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 向友盟分享面板添加平台，用 Constants 里的 key
 */
public class SocialShareUtil {

    /**
     * QQ 好友
     */
    public static void addQQPlatform(Activity activity) {
        new UMQQSsoHandler(activity, Constants.KEY_QQ, Constants.SECRET_QQ).addToSocialSDK();
    }

    /**
     * QQ 空间
     */
    public static void addQQZonePlatform(Activity activity) {
        new QZoneSsoHandler(activity, Constants.KEY_QQ, Constants.SECRET_QQ).addToSocialSDK();
    }

    /**
     * 微信好友
     */
    public static void addWXPlatform(Activity activity) {
        new UMWXHandler(activity, Constants.APP_ID_WEIXIN, Constants.APP_SECRET_WEIXIN).addToSocialSDK();
    }

    /**
     * 微信朋友圈
     */
    public static void addWXCirclePlatform(Activity activity) {
        UMWXHandler circleHandler = new UMWXHandler(activity, Constants.APP_ID_WEIXIN,
                Constants.APP_SECRET_WEIXIN);
        // The same WeChat handler type posts to Moments instead of a chat once setToCircle is on,
        // and it uses the same app id and secret.
        circleHandler.setToCircle(true);
        circleHandler.addToSocialSDK();
    }
}
