/*
 * Phone-and-SMS-code screen shared by five flows, chosen by the REGISTER_OR_FORGET extra (default
 * 1): 1 register, 2 forgot password, 3 log in by SMS code, 4 set a password for the stored phone
 * number, 5 merchant onboarding. setUp maps the code to a title and to the SMS type sent with the
 * code request. tvSend asks the server for a code and then locks itself behind a 60-second
 * countdown. tvNext validates the phone and code, then logs in directly (3), checks the user's
 * existing shop and opens JoinActivity (5), or hands phone, code and flow to RegisterNextActivity
 * for the password step.
 */
package com.ralvebex.androidlingshangmen.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.mine.JoinActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.LoginEvent;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Auth;
import com.ralvebex.androidlingshangmen.pojo.ShopModel;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.ralvebex.androidlingshangmen.util.Validator;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity {

    private TextView tvNext, tvNotice, tvSend;
    private EditText edtPhone, edtValidate;
    /**
     * Flow code taken from the intent and read by setUp, gotoNext and gotoPassword.
     */
    private int type;
    private String typeSms;//发送短信所用的类型

    /**
     * Countdown for the send button. It is created in setUp and started only after a code request
     * succeeds.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtValidate = (EditText) findViewById(R.id.edtValidate);
    }

    private void setUp() {
        // A code outside 1 to 5 matches no branch, which leaves the title empty and typeSms null.
        type = getIntent().getIntExtra("REGISTER_OR_FORGET", 1);
        String title = "";
        if (type == 1) {
            title = "注册";
            typeSms = "register";
        } else if (type == 2) {
            title = "忘记密码";
            typeSms = "password";
        } else if (type == 3) {
            title = "短信验证码登录";
            typeSms = "login";
        } else if (type == 4) {
            title = "设置密码";
            typeSms = "password";
            // Setting a password applies to the number already saved, so the field is filled from
            // settings and locked.
            edtPhone.setEnabled(false);
            edtPhone.setText(SettingsManager.getPhone());
        } else if (type == 5) {
            title = "商家入驻";
            typeSms = "login";
        }

        setTitle(title);
        // Only the SMS-login flow shows the notice and ends on this screen, hence "完成" (done)
        // instead of "下一步" (next).
        tvNotice.setVisibility(type == 3 ? View.VISIBLE : View.GONE);

        tvNext.setText(type == 3 ? "完成" : "下一步");

        // Runs 60000 ms in total and ticks every 1000 ms. The label shows whole seconds left, e.g.
        // 42500 ms remaining gives 42500 / 1000 = 42 and "42秒".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button reads "发送" (send) again and is re-enabled
                // for another request.
                tvSend.setText("发送");
                tvSend.setEnabled(true);
            }
        };
    }

    private void registerListener() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == tvNext) {
                    gotoNext();
                } else if (view == tvSend) {
                    doSendValidate();
                }
            }
        };


        tvNext.setOnClickListener(click);
        tvSend.setOnClickListener(click);
    }

    /**
     * Validation stops at the first failing check. Only after all checks pass does the flow code
     * pick the next step, and codes 1, 2, 4 and any other code all go to the password screen.
     */
    private void gotoNext() {
        String phone = edtPhone.getText().toString().trim();
        String validate = edtValidate.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            AlertUtil.show(this, "请输入手机号码");
        } else if (!Validator.isPhone(phone)) {
            AlertUtil.show(this, "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(validate)) {
            AlertUtil.show(this, "验证码不能为空");
        } else {
            // The merchant flow does not use the phone number here; only the code is forwarded.
            if (type == 5) {
                selectJoin(validate);
            } else if (type == 3) {
                doSmsLogin(phone, validate);
            } else {
                gotoPassword(phone, validate);
            }
        }
    }

    /**
     * Passes JoinActivity the shop type from the incoming intent, the SMS code and the existing
     * shop, or null when there is none.
     */
    private void shopJoin(String validate, ShopModel shop) {
        Intent intent = new Intent(this, JoinActivity.class);
        intent.putExtra("EXTRA_KEY_SHOP_TYPE",
                getIntent().getStringExtra("EXTRA_KEY_SHOP_TYPE"));
        intent.putExtra("validate", validate);
        intent.putExtra("EXTRA_KEY_VALUE", shop);
        startActivity(intent);
    }

    //查看当前是否已经入住，或者申请过
    private void selectJoin(final String validate) {
        // The shop lookup needs a logged-in user. Without one, the user is sent to log in and this
        // click does nothing else.
        if (!isLogin()) {
            gotoLogin();
            return;
        }

        showLoading();
        APIManager.buildAPI(this).show("index", new Callback<RequestResult<ShopModel>>() {
            @Override
            public void success(RequestResult<ShopModel> shopModelRequestResult, Response response) {
                hideLoading();
                if (hasError(shopModelRequestResult)) {
                    return;
                }
                // A shop counts as existing only when the server returns one with a non-empty
                // type; otherwise JoinActivity gets null.
                if (shopModelRequestResult.data != null
                        && !TextUtils.isEmpty(shopModelRequestResult.data.type)) {
                    shopJoin(validate, shopModelRequestResult.data);
                } else {
                    shopJoin(validate, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error);
                hideLoading();
            }
        });
    }

    private void doSmsLogin(final String phone, String validate) {
        showLoading();
        APIManager.buildAPI(this).userCaptchaLogin(phone,
                validate, new Callback<RequestResult<Auth>>() {
                    @Override
                    public void success(RequestResult<Auth> authRequestResult, Response response) {
                        hideLoading();
                        if (hasError(authRequestResult))
                            return;
                        Auth auth = authRequestResult.data;
                        if (auth == null)
                            return;
                        // The session and upload tokens are stored first, then the phone number,
                        // which LoginActivity reads to prefill its field.
                        LoginManager.getInstance(RegisterActivity.this).saveLoginSession(auth.token);

                        LoginManager.getInstance(RegisterActivity.this).saveUploadToken(auth.uploadToken);

                        SettingsManager.savePhone(phone);
                        // Posts the same events as the password login, then goes straight to the
                        // main screen without the password step.
                        EventBus.getDefault().post(new LoginEvent(1));
                        EventBus.getDefault().post(new OrderEvent());
                        gotoMain();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading();
                        showError(error);
                    }
                });
    }

    /**
     * Requests a code of kind typeSms for the trimmed phone, after the same empty and format
     * checks as gotoNext.
     */
    private void doSendValidate() {
        String phone = edtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            AlertUtil.show(this, "请输入手机号码");
        } else if (!Validator.isPhone(phone)) {
            AlertUtil.show(this, "请输入正确的手机号码");
        } else {

            showLoading();
            APIManager.buildAPI(this).userRegisterSms(phone, typeSms,
                    new Callback<RequestResult<?>>() {
                        @Override
                        public void success(RequestResult<?> voidRequestResult, Response response) {
                            hideLoading();
                            if (hasError(voidRequestResult))
                                return;

                            ToastUtil.show(RegisterActivity.this, "发送验证码成功");

                            // The button stays enabled until the server accepts the request, so a
                            // failed send can be retried at once. Success disables it for the
                            // length of the countdown.
                            if (timer != null) {
                                tvSend.setEnabled(false);
                                timer.start();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the countdown would go on updating this screen's views after it is gone
        timer.cancel();
    }

    /**
     * RegisterNextActivity needs the flow code to choose between registering and resetting, plus
     * the phone and code to send with the password.
     */
    private void gotoPassword(String phone, String validate) {
        Intent intent = new Intent(this, RegisterNextActivity.class);
        intent.putExtra("REGISTER_OR_FORGET", type);
        intent.putExtra("EXTRA_KEY_PHONE", phone);
        intent.putExtra("EXTRA_KEY_VALIDATE", validate);
        startActivity(intent);
    }
}
