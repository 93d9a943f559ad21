/*
 * Tops up the account balance with an amount the user types and a payment method chosen by tapping
 * the WeChat or Alipay row. The amount is checked and sent to rechargeOrder, the returned Order
 * goes to the second requestPayOrder overload, which asks payOrder for payment parameters, and
 * these are handed to the WeChat SDK or to AlipayUtil. Each network step shows the loading view
 * and hides it in both callbacks, and an error at any step ends the chain. Only a successful
 * Alipay payment leads anywhere, back to MainActivity.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.PayOrder;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.AlipayUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RechargeActivity extends BaseActivity {
	private EditText etPrice;
	private LinearLayout llWechat;
	private LinearLayout llAlipay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		findView();
		setUp();
		registerListener();
	}

	private void findView() {
		etPrice = (EditText)findViewById(R.id.etPrice);
		llWechat = (LinearLayout)findViewById(R.id.llWechat);
		llAlipay = (LinearLayout)findViewById(R.id.llAlipay);
	}

	private void setUp() {
		setTitle("充值");

	}

	private void registerListener() {
		llWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPayOrder("wechat");
			}
		});
		llAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPayOrder("alipay");
			}
		});
	}

	/**
	 * The payType string set by the tapped row is carried through both requests and picks the
	 * payment SDK at the end.
	 */
	private void requestPayOrder(final String payType) {
		// Trimmed, so " 12.5 " becomes "12.5"; the pattern below accepts forms such as "12", "12."
		// and ".5", but not "1.2.3" or a minus sign.
		String price = etPrice.getText().toString().trim();
		// An empty amount, or one that is no number such as a lone ".", only shows an alert, and no
		// request is sent.
		if(TextUtils.isEmpty(price) || !price.matches("\\d+\\.?\\d*|\\.\\d+")){
			AlertUtil.show(this,"请输入充值金额");
		}else{
			showLoading();
			HashMap<String,Object> body = new HashMap<>();
			// The check above lets through only amounts that parse as a double.
			body.put("price", Double.valueOf(price));
			body.put("type", "pay");
			APIManager.buildAPI(this).rechargeOrder(body,new Callback<RequestResult<Order>>() {
				@Override
				public void success(RequestResult<Order> orderRequestResult, Response response) {
					hideLoading();
					if(!hasError(orderRequestResult)){
						Order order = orderRequestResult.data;
						// The overload does nothing when the order data is null.
						requestPayOrder(order,payType);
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
	private void requestPayOrder(Order order,final String payType) {
		if(order != null){
			showLoading();
			// The second argument is always an empty string here.
			APIManager.buildAPI(this).payOrder(order.id, "", payType, new Callback<RequestResult<PayOrder>>() {
				@Override
				public void success(RequestResult<PayOrder> payOrderRequestResult, Response response) {
					hideLoading();
					if(!hasError(payOrderRequestResult)){
						PayOrder payOrder= payOrderRequestResult.data;
						// Only the two row listeners start this chain, so payType is always one of
						// these two values.
						if(payType.equals("alipay")){
							payToAliPay(payOrder);
						}else if(payType.equals("wechat")){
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

	private void requestPayWechat(PayOrder payOrder){


		// Missing payment data shows a toast instead of sending a request.
		if(payOrder == null){
			ToastUtil.show(this,"支付信息错误");
		}else{
			PayReq req = new PayReq();
			req.appId			= payOrder.appid;
			req.partnerId		= payOrder.partnerid;
			req.prepayId		= payOrder.prepayid;
			req.nonceStr		= payOrder.noncestr;
			req.timeStamp		= payOrder.timestamp;
			// The only fixed field; every other field is copied from the server's reply.
			req.packageValue	= "Sign=WXPay";
			req.sign			= payOrder.sign;
			// Sent through the WeChat API object held by the application; nothing in this class
			// waits for the outcome.
			getMyApplication().weixinAPI.sendReq(req);
		}
	}

	private void payToAliPay(PayOrder payOrder){
		// An empty config string is treated like missing payment data.
		if(payOrder == null || TextUtils.isEmpty(payOrder.config)){
			ToastUtil.show(this,"支付信息错误");
		}else{
			// Of the three outcomes, only success does anything here; processing and failure leave
			// the screen as it is.
			AlipayUtil.pay(this, payOrder.config, new AlipayUtil.PayListener() {
				@Override
				public void onPaySuccess() {
					//支付成功
					ToastUtil.show(RechargeActivity.this, "充值成功");

					Intent intent = new Intent();
					intent.setClass(RechargeActivity.this, MainActivity.class);
					// CLEAR_TOP finishes the activities above MainActivity when MainActivity is
					// already in the back stack, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

				@Override
				public void onPayProcessing() {
					// 支付成功结果确认中

				}

				@Override
				public void onPayFailed() {
					// 支付失败，因为某些原因支付被中断了


				}
			});
		}

	}
}
