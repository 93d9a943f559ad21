/*
 * Pays for an order passed in under "SP_KEY_ORDER" using the wallet balance, WeChat Pay or Alipay.
 * Tapping a method row sets type and shows its tick, and tapping pay dispatches on type. Balance
 * payment only compares the order total with the known balance, then opens PayValidateActivity or
 * offers a recharge. The two external methods first ask the server for payment data through
 * payOrder, then hand it to the matching SDK. The balance is shown from the stored profile in
 * setUp and refreshed from the server on every onResume, so it is current again after returning
 * from recharging.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.mine.RechargeActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.PayOrder;
import com.ralvebex.androidlingshangmen.pojo.Profile;
import com.ralvebex.androidlingshangmen.util.AlipayUtil;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayActivity extends BaseActivity {

    private TextView tvTotal, tvBalance, tvPay;
    private ImageView ivBalance, ivWechat, ivAlipay;

    private LinearLayout llScore, llWechat, llAlipay;

    /**
     * Chosen payment method: 1 is balance, 2 is WeChat and 3 is Alipay; it stays 0 until a row is
     * tapped, and pay does nothing while it is 0.
     */
    private int type;
    private Order order;

    /**
     * setUp takes the stored balance, shown as text; requestUserInfo replaces it once it
     * succeeds.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        findView();
        setUp();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUserInfo();
    }

    private void findView() {
        llScore = (LinearLayout) findViewById(R.id.llScore);
        llWechat = (LinearLayout) findViewById(R.id.llWechat);
        llAlipay = (LinearLayout) findViewById(R.id.llAlipay);

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvPay = (TextView) findViewById(R.id.tvPay);

        ivAlipay = (ImageView) findViewById(R.id.ivAliPay);
        ivBalance = (ImageView) findViewById(R.id.ivBalance);
        ivWechat = (ImageView) findViewById(R.id.ivWechat);
    }

    private void setUp() {
        setTitle("支付订单");
        order = (Order) getIntent().getSerializableExtra("SP_KEY_ORDER");
        // The launching intent must carry the order, since it is used here without a null check;
        // its total is shown with a ¥ prefix.
        tvTotal.setText("¥" + order.totalPrice);
        Profile profile = SettingsManager.getLoginUser();
        // Without a stored profile the balance stays 0 until requestUserInfo succeeds.
        if (profile != null) {
            balance = profile.wallet.balance;
            tvBalance.setText("余额" + StringUtil.double2String(profile.wallet.balance, 2));
        }
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llScore) {
                    payWay(1);
                } else if (v == llWechat) {
                    payWay(2);
                } else if (v == llAlipay) {
                    payWay(3);
                } else if (v == tvPay) {
                    pay();
                }
            }
        };
        tvPay.setOnClickListener(listener);
        llScore.setOnClickListener(listener);
        llAlipay.setOnClickListener(listener);
        llWechat.setOnClickListener(listener);
    }

    private void payWay(int type) {
        this.type = type;
        // Exactly one tick is visible for types 1 to 3; INVISIBLE keeps the rows' layout space
        // unchanged.
        ivBalance.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        ivWechat.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
        ivAlipay.setVisibility(type == 3 ? View.VISIBLE : View.INVISIBLE);
    }

    private void pay() {
        if (type == 1) {
            gotoGetValidate();
        } else if (type == 2) {
            requestPayOrder(order, "wechat");
        } else if (type == 3) {
            requestPayOrder(order, "alipay");
        }
    }

    private void gotoGetValidate() {
        if (order != null) {
            // Equal amounts are allowed: a total of 50.0 against a balance of 50.0 opens the
            // validate screen, while 50.01 against 50.0 offers a recharge. The balance used is the
            // last one loaded, not one fetched at this moment.
            if (order.totalPrice > balance) {
                showDialog();
            } else {
                Intent intent = new Intent(this, PayValidateActivity.class);
                intent.putExtra("SP_KEY_ORDER", order);
                // This screen stays open, so backing out of validation returns here.
                startActivity(intent);
            }
        }

    }

    private void showDialog() {
        // The first listener opens recharging; the second only dismisses the dialog.
        DialogUtil.showSimpleDialog(this, "您的余额不足，是否充值？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoRecharge();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void gotoRecharge() {
        Intent intent = new Intent(this, RechargeActivity.class);
        // Nothing is read back from recharging; onResume reloads the balance when this screen
        // shows again.
        startActivity(intent);
    }

    /**
     * 查看自己的余额
     */
    public void requestUserInfo() {
        // Skipped entirely when no login session is stored, which leaves the shown balance as it
        // is.
        String session = LoginManager.getInstance(this).getLoginSession();
        if (!TextUtils.isEmpty(session)) {
            APIManager.buildAPI(this).profileStat("name", new retrofit.Callback<RequestResult<Profile>>() {
                @Override
                public void success(RequestResult<Profile> profileRequestResult, Response response) {
                    if (!hasError(profileRequestResult)) {
                        Profile profile = profileRequestResult.data;
                        if (profile != null) {
                            // The fresh profile is also stored, so the next setUp starts from this
                            // balance.
                            SettingsManager.saveLoginUser(profile);
                            balance = profile.wallet.balance;
                            tvBalance.setText("余额" + StringUtil.double2String(balance, 2));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(error);
                }
            });
        }
    }

    /**
     * 请求支付信息（微信或支付宝）
     */
    private void requestPayOrder(Order order, final String payType) {
        if (order != null) {
            showLoading();
            // The order id and chosen payType go to the server with an empty second argument;
            // payType also picks the SDK in the callback.
            APIManager.buildAPI(this).payOrder(order.id, "", payType, new retrofit.Callback<RequestResult<PayOrder>>() {
                @Override
                public void success(RequestResult<PayOrder> payOrderRequestResult, Response response) {
                    hideLoading();
                    if (!hasError(payOrderRequestResult)) {
                        PayOrder payOrder = payOrderRequestResult.data;
                        // payType is final so this callback can use it to choose between the two
                        // SDKs.
                        if (payType.equals("alipay")) {
                            payToAliPay(payOrder);
                        } else if (payType.equals("wechat")) {
                            requestPayWechat(payOrder);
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

    private void requestPayWechat(PayOrder payOrder) {
        // A successful response without data shows a payment-info error instead of starting
        // WeChat.
        if (payOrder == null) {
            ToastUtil.show(this, "支付信息错误");
        } else {
            // The order is stored through SettingsManager before the request goes out; unlike the
            // Alipay path, this one has no result callback here and does not close this screen.
            SettingsManager.setOrder(order);
            PayReq req = new PayReq();
            req.appId = payOrder.appid;
            req.partnerId = payOrder.partnerid;
            req.prepayId = payOrder.prepayid;
            req.nonceStr = payOrder.noncestr;
            req.timeStamp = payOrder.timestamp;
            // "Sign=WXPay" is the fixed package value the WeChat Pay SDK takes for app payments;
            // the other fields are copied from the server's signed response unchanged.
            req.packageValue = "Sign=WXPay";
            req.sign = payOrder.sign;
            getMyApplication().weixinAPI.sendReq(req);
        }
    }

    private void payToAliPay(PayOrder payOrder) {
        // Alipay needs a non-empty config string from the server; without one an error toast
        // shows.
        if (payOrder != null && !TextUtils.isEmpty(payOrder.config)) {
            AlipayUtil.pay(this, payOrder.config, new AlipayUtil.PayListener() {
                @Override
                public void onPaySuccess() {
                    ToastUtil.show(PayActivity.this, "下单成功,等待接单");
                    // Posts an OrderStatus for this order id with "pay" on the default EventBus,
                    // then moves to the order tab.
                    EventBus.getDefault().post(new OrderStatus(order.id, "pay"));
                    gotoOrderDetail();
                }

                @Override
                public void onPayProcessing() {

                }

                @Override
                public void onPayFailed() {

                }
            });
        } else {
            ToastUtil.show(this, "支付信息错误");
        }
    }

    private void gotoOrderDetail() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity is asked to open its order tab for this order's id and type.
        intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.Order);
        intent.putExtra("EXTRA_KEY_VALUE", order.id);
        intent.putExtra("EXTRA_KEY_TYPE", order.type);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, and finish
        // also removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
