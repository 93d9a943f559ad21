/*
 * Receives callbacks from the WeChat SDK, which arrive as intents. Each intent, whether on
 * creation or when the activity is reused, goes to the application's shared weixinAPI, and that
 * calls onReq or onResp back on this activity. A successful login authorization stores its code
 * through SettingsManager, and a failed one shows a toast. The activity has no layout and finishes
 * after each callback, or at once when the SDK does not handle the intent.
 */
package com.ralvebex.androidlingshangmen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvebex.androidlingshangmen.MyApplication;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录授权的回调：保存授权 code，BindWechatActivity 回到前台时用它绑定微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // weixinAPI must already be set on MyApplication, or this cast chain fails.
        if (!((MyApplication) getApplication()).weixinAPI.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types only finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SettingsManager.setWXCode(((SendAuth.Resp) resp).code);
            } else {
                ToastUtil.show(this, "微信授权失败");
            }
        }
        finish();
    }
}
