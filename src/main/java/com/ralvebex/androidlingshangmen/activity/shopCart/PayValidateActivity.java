/*
 * Asks the logged-in user for an SMS code and uses it to pay an order from the wallet. Creating
 * the screen reads the order from the intent and shows the masked mobile number. It then builds a
 * 60-second countdown and requests a code at once. Each successful code request disables the
 * resend label and starts the countdown, and the countdown's finish re-enables it. Paying sends
 * the order id, the trimmed code and "wallet" to the server; on success it posts an OrderStatus
 * event and returns to MainActivity on its order tab.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.PayOrder;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
输入验证码的界面
 */
public class PayValidateActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvSend;
    private TextView tvPay;
    private EditText edtValidate;

    private Order order;
    private CountDownTimer timer;
    private Profile profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_validate);

        // The order of these calls matters. setUp needs the views from findView, and getValidate
        // needs the profile and timer from setUp, because its success handler starts that timer.
        findView();
        setUp();
        getValidate();
        registerListener();
    }

    private void setUp() {
        setTitle("验证手机号");
        // The caller must pass the order under this key, since payOrder and gotoOrderDetail read
        // its id and type.
        order = (Order) getIntent().getSerializableExtra("SP_KEY_ORDER");
        // The prompt and both requests read profile.profile.mobile, so this screen expects a
        // logged-in user.
        profile = SettingsManager.getLoginUser();

        String text = "本次交易需要短信确认，验证码已发送至手机：" + getMobile() +
                ",请按提示操作";
        tvTitle.setText(text);

        // Counts down 60 seconds in 1-second ticks, which is the wait before another code can be
        // requested.
        timer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division, so 42700 ms left shows "42秒".
                tvSend.setText(millisUntilFinished/1000 + "秒");
            }
            @Override
            public void onFinish() {
                // Restores the label and makes it clickable again so the user can ask for a new
                // code.
                tvSend.setText("获取验证码");
                tvSend.setEnabled(true);

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep updating this closed screen.
        timer.cancel();
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvPay = (TextView) findViewById(R.id.tvPay);
        edtValidate = (EditText) findViewById(R.id.edtValidate);
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == tvSend){
                    getValidate();
                }else if(v == tvPay){
                    payOrder();
                }
            }
        };
        tvSend.setOnClickListener(listener);
        tvPay.setOnClickListener(listener);
    }
    //获取手机掩码
    private String getMobile(){
        String mobile = profile.profile.mobile;
        // The first part equals substring(0, 3), so an 11-digit number like 12345678901 becomes
        // "123****8901". The number needs at least 7 characters, or substring throws.
        return mobile.substring(0, mobile.length() - mobile.substring(3).length()) + "****" + mobile.substring(7);
    }

    private void getValidate(){
        APIManager.buildAPI(this).userRegisterSms(profile.profile.mobile,"pay",new Callback<RequestResult<?>>() {
            @Override
            public void success(RequestResult<?> requestResult, Response response) {
                // On an error result the timer is not started and the resend label stays enabled.
                if(hasError(requestResult))return;

                if(timer != null){
                    // The label stays disabled while counting, so no second request can be sent
                    // until onFinish re-enables it.
                    tvSend.setEnabled(false);
                    timer.start();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error);
            }
        });
    }

    private void payOrder(){
        String code = edtValidate.getText().toString().trim();
        // Stops before any request when the code is empty or only spaces.
        if(TextUtils.isEmpty(code)){
            AlertUtil.show(this,"请输入验证码");
            return;
        }

        // Each callback hides the loading indicator first, so it is cleared on success, on an
        // error result and on a network failure alike.
        showLoading();
        APIManager.buildAPI(this).payOrder(order.id, code,"wallet",new Callback<RequestResult<PayOrder>>() {
            @Override
            public void success(RequestResult<PayOrder> orderRequestResult, Response response) {
                hideLoading();
                if(hasError(orderRequestResult)) return;

                ToastUtil.show(PayValidateActivity.this,"下单成功,等待接单");
                // Subscribers on the default EventBus learn that this order id moved to "pay".
                EventBus.getDefault().post(new OrderStatus(order.id, "pay"));
                gotoOrderDetail();
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void gotoOrderDetail(){
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.Order);
        intent.putExtra("EXTRA_KEY_VALUE", order.id);
        intent.putExtra("EXTRA_KEY_TYPE", order.type);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished, this screen included, and MainActivity comes back to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
