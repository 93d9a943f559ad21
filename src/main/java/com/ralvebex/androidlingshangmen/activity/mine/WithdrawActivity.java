/*
 * Lets the user withdraw wallet balance to a WeChat account. The typed amount, or the whole stored
 * balance, goes through a confirmation prompt to a withdraw request. On success, a result dialog
 * shows the account nickname and the amount, and its button leads back to MainActivity. A wechat
 * info request started in onCreate sets wechatUser and the header name, and the result dialog
 * reads wechatUser later, so the two requests may finish in either order.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.pojo.Wallet;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 提现界面
 */

public class WithdrawActivity extends BaseActivity {

    private TextView tvName;
    private EditText etMoney;
    private TextView tvPrice;
    private TextView tvWithdraw;
    private TextView tvAllWithdraw;


    /**
     * Null until the wechat info request succeeds; read only when the result dialog is filled.
     */
    private User wechatUser;

    /**
     * Built once in onCreate and reused for every successful withdrawal; tvAccount, tvMoney and
     * tvOk are looked up inside its layout.
     */
    private Dialog withdrawDialog;

    private TextView tvAccount;
    private TextView tvMoney;
    private TextView tvOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Must run before findView, which calls withdrawDialog.findViewById; in the other order
        // the dialog field would still be null there.
        initDialog();
        findView();
        setUp();
        registerListener();

        requesWechatInfo();
        // The balance comes from the locally stored login profile, not from the server; with no
        // stored profile the price view keeps its layout text.
        initData();
    }

    private void findView() {
        tvName = (TextView) findViewById(R.id.tvName);
        etMoney = (EditText) findViewById(R.id.etMoney);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvWithdraw = (TextView) findViewById(R.id.tvWithdraw);

        //找到dialog上的控件
        tvAccount = (TextView) withdrawDialog.findViewById(R.id.tvAccount);
        tvMoney = (TextView) withdrawDialog.findViewById(R.id.tvMoney);
        tvOk = (TextView) withdrawDialog.findViewById(R.id.tvOk);

        tvAllWithdraw = (TextView) findViewById(R.id.tvAllWithdraw);
    }

    private void setUp() {
        setTitle("提现");
        // The title bar's right button lets the user bind WeChat again without leaving this flow.
        setRightText("重新授权", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WithdrawActivity.this, BindWechatActivity.class);
                intent.putExtra("EXTRA_KEY_BIND_WECHAT_FROM", true);
                startActivity(intent);
            }
        });
    }

    private void registerListener() {
        // One listener serves all three buttons and tells them apart by view identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvWithdraw) {
                    String price = etMoney.getText().toString();
                    // Only emptiness is checked here; the text goes unchanged to the confirmation
                    // prompt and then to the server, so typing 50 sends balance "50".
                    if (TextUtils.isEmpty(price)) {
                        ToastUtil.show(WithdrawActivity.this, "请输入提现金额");
                    } else {
                        showDialog(price);
                    }
                } else if (v == tvOk) {
                    // The result dialog cannot be cancelled, so this button is its only way out;
                    // if MainActivity is already in the task, CLEAR_TOP also finishes the
                    // activities above it, this screen included.
                    withdrawDialog.dismiss();
                    Intent intent = new Intent(WithdrawActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (v == tvAllWithdraw) {
                    Profile profile = SettingsManager.getLoginUser();
                    // Withdrawing everything skips the amount field and sends the stored balance,
                    // formatted by StringUtil.double2String with 2 as its second argument; with no
                    // stored profile the tap does nothing.
                    if (profile != null) {
                        Wallet wallet = profile.wallet;
                        showDialog(StringUtil.double2String(wallet.balance, 2));
                    }
                }
            }
        };
        tvWithdraw.setOnClickListener(listener);
        tvOk.setOnClickListener(listener);
        tvAllWithdraw.setOnClickListener(listener);
    }

    private void initData() {
        Profile profile = SettingsManager.getLoginUser();
        if (profile != null) {
            Wallet wallet = profile.wallet;
            tvPrice.setText("￥" + StringUtil.double2String(wallet.balance, 2));
        }
    }

    private void initDialog() {
        withdrawDialog = new Dialog(this);
        Window window = withdrawDialog.getWindow();
        // requestWindowFeature must be called before setContentView, because Android rejects
        // window features once content is set.
        withdrawDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        withdrawDialog.setContentView(R.layout.view_withdraw_dialog);
        // Neither the back key nor a tap outside closes it; only tvOk does.
        withdrawDialog.setCancelable(false);

        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // Wrap-content width and height size the window to the layout rather than to the default
        // dialog width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void requesWechatInfo() {
        showLoading();
        APIManager.buildAPI(WithdrawActivity.this).wechatInfo("", new Callback<RequestResult<User>>() {
            @Override
            public void success(RequestResult<User> userRequestResult, Response response) {
                hideLoading();
                // On an error result wechatUser stays null and the header keeps its layout text.
                if (!hasError(userRequestResult)) {
                    wechatUser = userRequestResult.data;
                    tvName.setText(wechatUser.nickname + "的微信账号");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void showDialog(final String price) {
        // Confirming sends the withdraw request; cancelling only closes the prompt, so nothing is
        // sent.
        DialogUtil.showSimpleDialog(WithdrawActivity.this, "确定提现？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestWithdraw(price);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void requestWithdraw(final String price) {
        showLoading();
        HashMap<String, String> body = new HashMap<String, String>();
        // The amount travels as the exact string later shown in the result dialog; type fixes the
        // target to WeChat.
        body.put("balance", price);
        body.put("type", "wechat");
        APIManager.buildAPI(WithdrawActivity.this).withdraw(body, new Callback<RequestResult<BaseModel>>() {
            @Override
            public void success(RequestResult<BaseModel> baseModelRequestResult, Response response) {
                hideLoading();
                // The result dialog is filled and shown only after the server reports no error,
                // with price being the same string that was sent. The account name is left blank
                // while the wechat info has not come.
                if (!hasError(baseModelRequestResult)) {
                    tvAccount.setText(wechatUser == null ? "" : wechatUser.nickname);
                    tvMoney.setText("¥" + price);
                    withdrawDialog.show();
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
