/*
 * Binds the user's WeChat account through the WeChat OAuth flow. Tapping the bind row sends an
 * auth request to the installed WeChat app; the resulting code arrives through SettingsManager and
 * is picked up in onResume, which sends it to the server. On success the screen either returns to
 * where it came from or opens the withdrawal screen.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BindWechatActivity extends BaseActivity {
    private LinearLayout llBind;

    /**
     * Set from "EXTRA_KEY_BIND_WECHAT_FROM"; defaults to false when the extra is absent.
     */
    private boolean isFromWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wallet);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        llBind = (LinearLayout) findViewById(R.id.llBind);

        isFromWithdraw = getIntent().getBooleanExtra("EXTRA_KEY_BIND_WECHAT_FROM", false);
    }

    private void setUp() {
        setTitle("微信绑定");
    }

    private void registerListener() {
        llBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMyApplication().weixinAPI.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    // Asks for user-info scope; the state string is sent along with the request.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    getMyApplication().weixinAPI.sendReq(req);
                } else {
                    ToastUtil.show(BindWechatActivity.this, "您还没安装微信");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the auth code is stored by the WeChat callback activity
        String wxCode = SettingsManager.getWXCode();
        // The stored code is cleared right after the request starts, not after it succeeds, so a
        // later resume does not send the same code again, even if binding failed.
        if (!wxCode.equals("")) {
            requestBindWechat(wxCode);
            SettingsManager.setWXCode("");
        }
    }

    private void requestBindWechat(String code) {
        // Calls from onResume never pass an empty code, since it filters those out first.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, "微信出错");
        } else {
            showLoading();
            APIManager.buildAPI(this).bindWechat(code, new Callback<RequestResult<User>>() {
                @Override
                public void success(RequestResult<User> userRequestResult, Response response) {
                    hideLoading();
                    if (!hasError(userRequestResult)) {
                        ToastUtil.show(BindWechatActivity.this, "绑定成功");
                        // Coming from withdrawal just returns there; otherwise WithdrawActivity is
                        // started on top and this screen stays in the back stack.
                        if (isFromWithdraw) {
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BindWechatActivity.this, WithdrawActivity.class);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    showError(error);
                }
            });
        }
    }
}
