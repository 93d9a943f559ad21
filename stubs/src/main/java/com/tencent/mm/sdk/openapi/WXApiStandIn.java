// Not part of the WeChat SDK: the IWXAPI behind WXAPIFactory. There is no WeChat app here, so
// sendReq answers the app itself the way WeChat does: later on the main looper it starts the app's
// <package>.wxapi.WXEntryActivity (sign-in) or <package>.wxapi.WXPayEntryActivity (payment) with
// the answer in the intent extras, and handleIntent rebuilds it for the app's handler.
// Sign-in answers ERR_OK with a new auth code and the request's state; payment always answers
// "not paid" (ERR_USER_CANCEL). "Installed" means the app declares the activity that gets the answer.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

class WXApiStandIn implements IWXAPI {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return isDeclared(entry(".wxapi.WXEntryActivity"));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        final BaseResp resp;
        ComponentName target;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = UUID.randomUUID().toString().replace("-", "");
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
            target = entry(".wxapi.WXEntryActivity");
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            pay.errStr = "用户取消";
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            resp = pay;
            target = entry(".wxapi.WXPayEntryActivity");
        } else {
            return false;
        }
        if (!isDeclared(target)) {
            return false;
        }
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent().setComponent(target).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || eventHandler == null || !extras.containsKey("_wxapi_command_type")) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(extras);
        eventHandler.onResp(resp);
        return true;
    }

    private ComponentName entry(String suffix) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + suffix);
    }

    private boolean isDeclared(ComponentName component) {
        try {
            context.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
