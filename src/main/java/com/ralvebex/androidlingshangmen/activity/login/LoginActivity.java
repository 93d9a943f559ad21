/*
 * Password login screen. It checks the typed phone number and password and hands them to the base
 * class's userLogin. Once the base class reports success through loginSuccess, it fetches the
 * user's profile, stores it and closes with RESULT_OK. The register, forgot-password and SMS-login
 * links all open RegisterActivity, using the REGISTER_OR_FORGET extra (1, 2 and 3 here) to pick
 * the flow. A join dialog offers two merchant options that open it with code 5 plus a shop type.
 * onCreate must build the dialog before findView, because two of the views live in the dialog's
 * layout.
 */
package com.ralvebex.androidlingshangmen.activity.login;

import android.app.Dialog;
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
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.LoginEvent;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.Validator;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements BaseActivity.onLoginSuccessListener {

    private EditText edtPhone, edtPw;
    private TextView tvLogin, tvForget, tvSmsLogin, tvJoin, tvShopJoin, tvServiceJoin;
    /**
     * Join dialog, built once in initDialog and reused. Its two option views are looked up in the
     * dialog rather than in the activity layout.
     */
    private Dialog joinDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initDialog();

        findView();
        setUp();
        registerListener();
    }

    private void initDialog() {
        joinDialog = new Dialog(this);
        Window window = joinDialog.getWindow();
        // Android only accepts window features before content is set, so the no-title request must
        // come ahead of setContentView.
        joinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        joinDialog.setContentView(R.layout.view_join_dialog);
        // The transparent window background shows only the drawn layout, and the window is sized
        // to its content instead of the default dialog width.
        window.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void findView() {
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvSmsLogin = (TextView) findViewById(R.id.tvSmsLogin);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPw = (EditText) findViewById(R.id.edtPw);
        tvJoin = (TextView) findViewById(R.id.tvJoin);

        tvServiceJoin = (TextView) joinDialog.findViewById(R.id.tvServiceJoin);
        tvShopJoin = (TextView) joinDialog.findViewById(R.id.tvShopJoin);
    }

    private void setUp() {
        setTitle("登录");
        setRightText("注册", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoRegisterForget(1);
            }
        });
        // Prefills the last saved phone number, which the SMS-login and registration flows store
        // through SettingsManager.savePhone.
        edtPhone.setText(SettingsManager.getPhone());
    }

    private void registerListener() {
        // One listener serves all six views and picks the action by comparing the clicked view's
        // identity. A view not listed here does nothing.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == tvLogin) {
                    doLogin();
                } else if (view == tvForget) {
                    gotoRegisterForget(2);
                } else if (view == tvSmsLogin) {
                    gotoRegisterForget(3);
                } else if (view == tvJoin) {
                    joinDialog.show();
                } else if (view == tvShopJoin) {
                    gotoJoin("store");
                } else if (view == tvServiceJoin) {
                    gotoJoin("service");
                }
            }
        };

        tvLogin.setOnClickListener(click);
        tvJoin.setOnClickListener(click);
        tvForget.setOnClickListener(click);
        tvSmsLogin.setOnClickListener(click);

        tvShopJoin.setOnClickListener(click);
        tvServiceJoin.setOnClickListener(click);

        // Registers this activity as the base class's login-success listener, so a successful
        // userLogin lands in loginSuccess.
        setOnLoginSuccess(this);
    }

    private void gotoJoin(String type) {
        // The dialog is dismissed first so it is not still showing when the user comes back to
        // this screen.
        joinDialog.dismiss();
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("REGISTER_OR_FORGET", 5);
        intent.putExtra("EXTRA_KEY_SHOP_TYPE", type);
        startActivity(intent);
    }


    private void gotoRegisterForget(int type) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("REGISTER_OR_FORGET", type);
        startActivity(intent);
    }

    /**
     * Checks run in order and stop at the first failure. For example, an empty phone shows only
     * the missing-number alert, and the password is checked only after the phone passes
     * Validator.isPhone. Both values are trimmed, so a password of spaces counts as empty.
     */
    private void doLogin() {
        String phone = edtPhone.getText().toString().trim();
        String password = edtPw.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            AlertUtil.show(this, "请输入手机号码");
        } else if (!Validator.isPhone(phone)) {
            AlertUtil.show(this, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(password)) {
            AlertUtil.show(this, "请输入密码");
        } else {
            userLogin(phone, password);
        }
    }




    @Override
    public void loginSuccess() {
        // The events go out as soon as login succeeds, before the profile request, so they are
        // posted even if the profile call below fails.
        EventBus.getDefault().post(new LoginEvent(1));
        EventBus.getDefault().post(new OrderEvent());

        showLoading();
        APIManager.buildAPI(this).profileStat("name", new Callback<RequestResult<Profile>>() {
            @Override
            public void success(RequestResult<Profile> profileRequestResult, Response response) {
                hideLoading();
                // On an error result or a missing profile, the activity stays open with no result
                // set, which leaves the user on the login screen.
                if (hasError(profileRequestResult))
                    return;
                Profile profile = profileRequestResult.data;
                if (profile == null || profile.profile == null)
                    return;
                SettingsManager.saveLoginUser(profile);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });

    }
}
