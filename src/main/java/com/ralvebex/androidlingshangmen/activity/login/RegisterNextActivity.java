/*
 * Password step after RegisterActivity. It reads the flow code, phone and SMS code from the
 * intent, checks for a 6-14 character password, and either registers and logs in (code 1) or
 * resets the password (any other code). Registration stores the returned tokens, then calls the
 * base class's userLogin with the same phone and password. Success comes back through
 * loginSuccess, which posts login and order events and opens the main screen. A reset opens the
 * main screen directly without logging in.
 */
package com.ralvebex.androidlingshangmen.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.LoginEvent;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Auth;
import com.ralvebex.androidlingshangmen.util.AlertUtil;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterNextActivity extends BaseActivity implements BaseActivity.onLoginSuccessListener{

    private EditText edtPw;
    private TextView tvDone;
    /**
     * Flow code, 0 when the extra is missing. It decides the title, the right-side link and which
     * request donePassWord sends.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);

        type = getIntent().getIntExtra("REGISTER_OR_FORGET", 0);

        findView();
        setUp();
        registerListener();
    }

    private void findView()
    {
        edtPw = (EditText) findViewById(R.id.edtPw);
        tvDone = (TextView) findViewById(R.id.tvDone);

    }

    private void setUp()
    {
        edtPw.setHint("请输入6-14位密码");
        tvDone.setText("完成");
        // Codes 1 and 2 only set the title, code 4 adds a forgot-password link, and every other
        // code hides the right-side text.
        if(type==1 || type == 2)
            setTitle("输入密码");
        else if(type==4) {
            setTitle("设置密码");
            setRightText("忘记密码", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoForget();
                }
            });
        } else
            hideRightText();
    }

    private void registerListener()
    {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePassWord();
            }
        });
        setOnLoginSuccess(this);
    }

    private void gotoForget()
    {
        // Restarts at the SMS-code step in RegisterActivity with code 2.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("REGISTER_OR_FORGET", 2);
        startActivity(intent);
    }

    private void donePassWord()
    {
        // The phone and code were checked on the previous screen and are used here as received;
        // only the password is validated.
        final String phone = getIntent().getStringExtra("EXTRA_KEY_PHONE");
        String validate = getIntent().getStringExtra("EXTRA_KEY_VALIDATE");
        final String password = edtPw.getText().toString().trim();

        // Length is counted after trimming: "abc12" (5 characters) fails, 6 through 14 characters
        // pass, and 15 fail.
        if(TextUtils.isEmpty(password))
        {
            AlertUtil.show(this, "请输入密码");
        }
        else if(password.length() < 6 || password.length() > 14)
        {
            AlertUtil.show(this, "请输入6-14位密码");
        }
        else
        {
            // Only code 1 registers; codes 2, 4 and a missing code all send a password reset.
            if(type==1)
                register(phone, validate, password);
            else
                resetPassword(phone, validate, password);

        }
    }

    private void register(final String phone, String validate, final String password)
    {
        showLoading();
        APIManager.buildAPI(this).register(phone, validate, password, new Callback<RequestResult<Auth>>() {
            @Override
            public void success(RequestResult<Auth> authRequestResult, Response response) {
                hideLoading();
                if(hasError(authRequestResult))
                    return;
                Auth auth = authRequestResult.data;
                if(auth == null)
                    return;

                // The phone is saved for LoginActivity's prefill, and the register and upload
                // tokens go to LoginManager before the login call.
                SettingsManager.savePhone(phone);
                LoginManager.getInstance(RegisterNextActivity.this).saveRegisterToken(auth.token);

                LoginManager.getInstance(RegisterNextActivity.this).saveUploadToken(auth.uploadToken);

                // Logs in with the new credentials. The result arrives in loginSuccess, which
                // registerListener set up as the listener.
                userLogin(phone, password);
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void resetPassword(String phone, String validate, String password)
    {
        showLoading();

        APIManager.buildAPI(this).resetPassword(phone, validate, password, new Callback<RequestResult<?>>() {
            @Override
            public void success(RequestResult<?> voidRequestResult, Response response) {
                hideLoading();
                if(hasError(voidRequestResult))
                    return;
                // A successful reset goes to the main screen without a login call or any events.
                gotoMain();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    @Override
    public void finish() {
        // In the forgot-password flow, the code is switched to 1 and setUp is rerun before the
        // normal finish.
        if(type==2) {
            type = 1;
            setUp();
        }
        super.finish();
    }

    @Override
    public void loginSuccess() {
        EventBus.getDefault().post(new LoginEvent(1));
        EventBus.getDefault().post(new OrderEvent());
        gotoMain();
    }
}
