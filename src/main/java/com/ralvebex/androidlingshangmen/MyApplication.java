/*
 * Sets up process-wide state when the app process starts. Constants.init runs first, so the
 * debuggable flag and files path are set before SettingsManager and the SDKs start. Then JPush,
 * Baidu Map, the Umeng app key and the WeChat API follow. uiHandler is bound to the main looper,
 * so anything posted to it runs on the UI thread.
 */
package com.ralvebex.androidlingshangmen;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.common.SocializeConstants;

public class MyApplication extends Application {
    public IWXAPI weixinAPI;
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.init(this);
        SettingsManager.init(this);
        initJPushService();//初始化极光推送服务
        SDKInitializer.initialize(this); //初始化百度地图
        SocializeConstants.APPKEY = Constants.UM_KEY;//初始化友盟分享appkey
        //微信分享
        weixinAPI = WXAPIFactory.createWXAPI(this, Constants.APP_ID_WEIXIN, !Constants.DEBUG_MODE);
        weixinAPI.registerApp(Constants.APP_ID_WEIXIN);
    }


    private void initJPushService() {
        // JPush debug logging stays off whatever DEBUG_MODE says.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
}
