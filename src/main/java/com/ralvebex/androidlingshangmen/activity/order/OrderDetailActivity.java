/*
 * Shows one order's details, drawn first from the Order passed in the launching intent and then
 * refreshed from the server through orderDetail. setOrderData fills every view from the shared
 * order field and is re-run after each fetch and each OrderStatus event. The bottom buttons choose
 * an action from order.status, such as pay, cancel, confirm receipt, evaluate or buy again. Cancel
 * and confirm go through a confirmation dialog, call the API and post an OrderStatus on the
 * EventBus, which this activity also receives in onEvent to add a step and redraw. A separate
 * dialog lists the shop, postman and service numbers and opens the dialer for the one tapped.
 */
package com.ralvebex.androidlingshangmen.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.PayActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SettlementActivity;
import com.ralvebex.androidlingshangmen.adapter.PhoneAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.AddressView;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.component.MultGoodView;
import com.ralvebex.androidlingshangmen.component.SelectAttrView;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.BaseModel;
import com.ralvebex.androidlingshangmen.pojo.Condition;
import com.ralvebex.androidlingshangmen.pojo.Configures;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Phone;
import com.ralvebex.androidlingshangmen.pojo.Step;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailActivity extends BaseActivity {

	private TextView tvOrderNum, tvPay, tvServiceTime, tvServiceMoney,
			tvTimeType, tvDiscount, tvCondition, tvMoney, tvCoupon, tvRemark,
			tvStatus, tvTime, tvPaid, tvCountNum, tvBottomMidle,
			tvBottomRight, tvStoreName, tvStorePhone, tvPostPhone, tvPostName;
	private LinearLayout llService, llStore, llPostman, llServiceMoney,
			llStorePhone, llPostmanPhone, llBottom;
	private AddressView llAddress;
	private MultGoodView llMult;
	private GoodView llGoodView;
	/**
	 * The order being shown: a fetch replaces it with the server copy, and onEvent changes its
	 * steps and status in place.
	 */
	private Order order;
	/**
	 * When true, the intent's order is not drawn before the fetch, but its id is still needed by
	 * getOrderDetail.
	 */
	private boolean isPush = false;
	private Dialog phoneDialog;
	/**
	 * Rebuilt by each setOrderData run and handed to the adapter behind the phone dialog's list.
	 */
	private ArrayList<Phone > phones = new ArrayList<Phone>();
	private PhoneAdapter adapter;
	private ListView lvPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Paired with the unregister in onDestroy; while registered, onEvent receives OrderStatus
		// posts, including the ones doOrder makes.
		EventBus.getDefault().register(this);
		// initDialog must run before findView, which looks up lvPhone inside the dialog.
		// registerListener must come after findView because it uses the looked-up views.
		initDialog();
		findView();
		setUp();
		registerListener();
	}

	private void findView() {
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		tvPay = (TextView) findViewById(R.id.tvPay);
		tvServiceTime = (TextView) findViewById(R.id.tvServiceTime);
		tvServiceMoney = (TextView) findViewById(R.id.tvServiceMoney);
		tvTimeType = (TextView) findViewById(R.id.tvTimeType);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvCondition = (TextView) findViewById(R.id.tvCondition);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvCoupon = (TextView) findViewById(R.id.tvCoupon);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPaid = (TextView) findViewById(R.id.tvPaid);
		tvCountNum = (TextView) findViewById(R.id.tvCountNum);
		tvBottomMidle = (TextView) findViewById(R.id.tvBottomMidle);
		tvBottomRight = (TextView) findViewById(R.id.tvBottomRight);

		llAddress = (AddressView) findViewById(R.id.llAddress);
		llGoodView = (GoodView) findViewById(R.id.llGoodView);
		llMult = (MultGoodView) findViewById(R.id.llMult);
		llStorePhone = (LinearLayout) findViewById(R.id.llStorePhone);
		llPostmanPhone = (LinearLayout) findViewById(R.id.llPostmanPhone);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		llService = (LinearLayout) findViewById(R.id.llService);
		llStore = (LinearLayout) findViewById(R.id.llStore);
		llPostman = (LinearLayout) findViewById(R.id.llPostman);
		llServiceMoney = (LinearLayout) findViewById(R.id.llServiceMoney);

		tvStoreName = (TextView) findViewById(R.id.tvStoreName);
		tvStorePhone = (TextView) findViewById(R.id.tvStorePhone);
		tvPostPhone = (TextView) findViewById(R.id.tvPostPhone);
		tvPostName = (TextView) findViewById(R.id.tvPostName);
		// The list belongs to the phone dialog's layout, so it is looked up on phoneDialog rather
		// than on the activity.
		lvPhone=(ListView)phoneDialog.findViewById(R.id.lvPhone);
		adapter=new PhoneAdapter();
		lvPhone.setAdapter(adapter);
	}

	private void setUp() {
		setTitle("订单详情");
		// Both branches below call getOrderDetail, which reads order.id, so this extra is expected
		// to be present even for push launches.
		order = (Order) getIntent().getSerializableExtra("SP_KEY_ORDER");
		isPush = getIntent().getBooleanExtra("SP_KEY_PUSH", false);
		if (isPush) {
			getOrderDetail();
		} else {
			setOrderData();
			getOrderDetail();
			
		}
		// The label stays empty when no order came in. Otherwise it repeats the choice
		// setOrderData makes from order.type, with "store" orders getting the delivery-time label.
		String timeStr="";
		if(order!=null){
			if(order.type.equals("store")){
				timeStr="送达时间";
			}else{
				timeStr="服务时间";
			}
		}
		tvTimeType.setText(timeStr);
		// The phone icon in the title bar only opens the dialog; dialing happens when a list item
		// is tapped.
		setRightIcon(R.drawable.ic_phone, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.show();
			}
		});

	}
	
	private void initDialog(){
		phoneDialog = new Dialog(this);
		Window window = phoneDialog.getWindow();
		// The title feature has to be requested before setContentView, or Android rejects the
		// request.
		phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		phoneDialog.setContentView(R.layout.view_phone_dialog);
		// A transparent window background lets the dialog layout draw its own shape, and
		// WRAP_CONTENT sizes the window to that layout.
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Nothing is drawn unless both order and order.goods are set, so a fetched order without goods
	 * leaves the earlier views as they were.
	 */
	private void setOrderData() {
		if (order != null) {
			if (order.goods != null) {
				tvTimeType.setText(order.type.equals("store") ? "送达时间"
						: "服务时间");
				llServiceMoney
						.setVisibility(order.type.equals("store") ? View.VISIBLE
								: View.GONE);
				// Example: with three goods the multi-goods view is shown and the count reads "x"
				// plus order.count. With one good the single view is used and the count comes from
				// that good's selected package instead.
				if (order.goods.size() > 1) {
					llMult.setVisibility(View.VISIBLE);
					llGoodView.setVisibility(View.GONE);
					llMult.setData(order.goods, order.count);
					tvCountNum.setText("x" + order.count);
				} else {
					llMult.setVisibility(View.GONE);
					llGoodView.setVisibility(View.VISIBLE);
					llGoodView.setData(order, 1);
					// This branch reads the first entry, so it relies on goods holding at least
					// one item.
					com.ralvebex.androidlingshangmen.pojo.Package pack = order.goods.get(0).selectPackage;
					if (pack != null) {
						tvCountNum.setText("x" + pack.count);
					}
				}
				if (order.shop == null) {
					llStore.setVisibility(View.GONE);
				} else {
					llStore.setVisibility(View.VISIBLE);
					tvStoreName.setText(order.shop.name);
					tvStorePhone.setText(order.shop.mobile);
				}
				if (order.postman == null) {
					llPostman.setVisibility(View.GONE);
				} else {
					llPostman.setVisibility(View.VISIBLE);
					tvPostName.setText(order.postman.name);
					tvPostPhone.setText(order.postman.mobile);
				}
				// Each condition becomes a disabled SelectAttrView that shows only its first
				// option. removeAllViews keeps a redraw from stacking duplicates; with no
				// conditions the section's visibility is left untouched.
				if (order.conditions != null && order.conditions.size() > 0) {
					llService.setVisibility(View.VISIBLE);
					llService.removeAllViews();
					for (Condition condition : order.conditions) {
						SelectAttrView view = new SelectAttrView(this);
						view.setData(condition.name + "选了"
								+ condition.options.get(0));
						llService.addView(view);
						view.setEnabled(false);
						view.setHide();
					}
				}
				List<Step> steps = order.steps;
				if (steps != null && steps.size() > 0) {
					Step step = steps.get(steps.size() - 1);
					tvStatus.setText(step.todo);
					updateOrderStatusBtn();
				}
				if (order.addressDetail != null) {
					llAddress.setVisibility(View.VISIBLE);
					llAddress.setData(order.addressDetail, 3);
				}
				
				// The list is rebuilt in the fixed order shop, postman, customer service. An entry
				// is added whenever its owner exists, even with an empty number, and callPhone
				// handles that case with a toast.
				phones.clear();
				if(order.shop != null){
					Phone shopPhone = new Phone();
					shopPhone.name="商家电话";
					shopPhone.phone=order.shop.mobile;
					phones.add(shopPhone);
				}
				if(order.postman!=null){
					Phone postManPhone = new Phone();
					postManPhone.name="上门人员电话";
					postManPhone.phone=order.postman.mobile;
					phones.add(postManPhone);
				}
				if(order.serviceMobile !=null){
					Phone servicePhone = new Phone();
					servicePhone.name="客服电话";
					servicePhone.phone=order.serviceMobile;
					phones.add(servicePhone);
				}
				adapter.setData(phones);
				adapter.notifyDataSetChanged();
				tvOrderNum.setText(order.num);
				// tvPay is written only when payWay is empty; otherwise it keeps whatever text the
				// layout gives it.
				if (TextUtils.isEmpty(order.payWay)) {
					tvPay.setText("余额支付");
				}
				tvServiceTime.setText(StringUtil.processTime(order.beginTime,
						"yyyy-MM-dd HH:mm:ss"));
				tvRemark.setText(order.remark != null ? order.remark : "无");
				// The same discount value feeds both the coupon text and the "-¥" discount row
				// below.
				tvCoupon.setText(order.discount + "元优惠券");
				tvCoupon.setTextColor(getResources().getColor(R.color.home_red));
				// The free-delivery threshold comes from the globally loaded configures; if they
				// are absent, the condition text is left unchanged.
				if (SettingsManager.getConfigures() != null) {
					Configures configures = SettingsManager.getConfigures();
					tvCondition.setText("满" + configures.carriage.condition
							+ "元免配送费");
				}
				tvMoney.setText("¥" + StringUtil.double2String(
						order.originalPrice, 2));
				tvServiceMoney.setText("¥" + StringUtil.double2String(order.carriage,
						2));
				tvDiscount.setText("-¥" + StringUtil.double2String(order.discount, 2));
				// The paid total goes through getPrice, while the other amounts use two-decimal
				// double2String with a "¥" prefix.
				tvPaid.setText(StringUtil.getPrice(order.totalPrice));
				tvTime.setText(StringUtil.processTime(order.createdAt,
						"yyyy-MM-dd HH:mm:ss"));
			}
		}

	}

	private void registerListener() {
		lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The Phone is read back from the adapter by the tapped position, so it matches
				// the list built in setOrderData.
				Phone phone = (Phone)adapterView.getAdapter().getItem(position);
				if(phone !=null){
					callPhone(phone.phone);
				}
			}
		});
		// One listener serves all four views and tells them apart by identity. The right button
		// passes 0 and the middle one passes 1, and onClickOrder reads those indexes.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == tvBottomMidle) {
					onClickOrder(1);
				} else if (v == tvBottomRight) {
					onClickOrder(0);
				} else if (v == llStorePhone) {
					// The store and postman rows are hidden when shop or postman is null, so these
					// dereferences are reached only through visible rows.
					callPhone(order.shop.mobile);
				} else if (v == llPostmanPhone) {
					callPhone(order.postman.mobile);
				}
			}
		};
		llPostmanPhone.setOnClickListener(listener);
		llStorePhone.setOnClickListener(listener);
		tvBottomMidle.setOnClickListener(listener);
		tvBottomRight.setOnClickListener(listener);
	}
	
	/**
	 * An empty or null number ends with a toast and leaves the dialog open. Otherwise the dialog
	 * closes and ACTION_DIAL opens the dialer with the number filled in, without placing the call.
	 * Only large screens check the SIM and stop when it is absent or unknown.
	 */
	private void callPhone(String phoneNumber){
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtil.show(this, "暂时没有电话");
			return;
		}
		phoneDialog.dismiss();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int status = telephonyManager.getSimState();
		if(isTablet()){
			if(status == TelephonyManager.SIM_STATE_ABSENT || status==TelephonyManager.SIM_STATE_UNKNOWN){
				ToastUtil.show(this, "当前拨打不了电话");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
	}
	
	private boolean isTablet(){
		// The masked size class is compared with LARGE, so LARGE and XLARGE screens count as
		// tablets, while NORMAL and SMALL do not.
		return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The loading indicator is hidden in both callbacks. A non-error result with data replaces
	 * order and redraws, and a failure goes to showError.
	 */
	private void getOrderDetail() {
		showLoading();

		APIManager.buildAPI(this).orderDetail(
				order.id, new retrofit.Callback<RequestResult<Order>>() {
					@Override
					public void success(RequestResult<Order> orderRequestResult,
							Response response) {
						hideLoading();
						if (hasError(orderRequestResult)) {
							return;
						}
						if (orderRequestResult.data != null) {
							order = orderRequestResult.data;
							setOrderData();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						hideLoading();
						showError(error);
					}
				});
	}

	private void updateOrderStatusBtn() {
		// The bar is made visible first, so an order that leaves refund or cancel gets its buttons
		// back. A status not listed keeps the labels it already had.
		llBottom.setVisibility(View.VISIBLE);
		if (order.status.equals("refund") || order.status.equals("cancel")) {
			llBottom.setVisibility(View.GONE);
		} else if (order.status.equals("complete")) {
			tvBottomRight.setText("再次购买");
			tvBottomMidle.setText("评价");
		} else if (order.status.equals("todo")) {
			tvBottomRight.setText("去支付");
			tvBottomMidle.setText("取消订单");
		} else if (order.status.equals("evaluate")) {
			tvBottomRight.setText("再次购买");
			tvBottomMidle.setVisibility(View.INVISIBLE);
		} else if (order.status.equals("delivery")
				|| order.status.equals("accept") || order.status.equals("pay")) {
			tvBottomRight.setText("确认收货");
			tvBottomMidle.setText("取消订单");
		}
	}

	/**
	 * position 0 is the right button and 1 the middle one, and nothing happens unless steps exist.
	 * Example: status "pay" and a tap on the middle button call showSureDialog(1), which asks
	 * about cancelling and then calls cancelOrder.
	 */
	private void onClickOrder(int position) {
		if (order != null) {
			List<Step> steps = order.steps;
			if (steps != null && steps.size() > 0) {
				Step step = steps.get(steps.size() - 1);
				tvStatus.setText(step.todo);
				if (order.status.equals("complete")) {// 已经完成
					if (position == 0) {// 再次购买
						doBuyAgain();
					} else if (position == 1) {// 评价
						doEvaluateOrder();
					}
				} else if (order.status.equals("todo")) {// 等待付款
					if (position == 0) {// 去付款
						doPayOrder();
					} else if (position == 1) {// 取消订单
						showSureDialog(1);
					}
				} else if (order.status.equals("evaluate")) {
					if (position == 0) {// 再次购买
						doBuyAgain();
					}
				} else if (order.status.equals("delivery")
						|| order.status.equals("accept")
						|| order.status.equals("pay")) {
					showSureDialog(position);
				}
			}
		}
	}

	/**
	 * The type decides both the question text and the request: 1 means cancel, anything else means
	 * confirm receipt. The negative button only dismisses.
	 */
	private void showSureDialog(final int type) {
		DialogUtil.showSimpleDialog(this,
				type == 1 ? "确定取消订单？" : "是否确认收货？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doOrder(type);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The callback is shared by both requests. On success it does not redraw directly; the posted
	 * OrderStatus reaches onEvent here, which updates the status and view.
	 */
	private void doOrder(final int type) {
		retrofit.Callback<RequestResult<BaseModel>> callback = new retrofit.Callback<RequestResult<BaseModel>>() {
			@Override
			public void success(RequestResult<BaseModel> orderRequestResult,
					Response response) {
				hideLoading();
				if (hasError(orderRequestResult)) {
					return;
				}
				if (orderRequestResult.data != null) {
					if (type == 1) {
						ToastUtil.show(OrderDetailActivity.this, "取消订单成功");
						EventBus.getDefault().post(
								new OrderStatus(order.id, "cancel"));
					} else {
						ToastUtil.show(OrderDetailActivity.this, "确定收货成功");
						EventBus.getDefault().post(
								new OrderStatus(order.id, "complete"));
					}

				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				showError(error);
			}
		};
		// The loading indicator starts before either request and is hidden in both callbacks.
		showLoading();
		if (type == 1) {
			APIManager.buildAPI(this).cancelOrder(
					order.id, callback);
		} else {
			APIManager.buildAPI(this).confirmOrder(
					order.id, callback);
		}

	}

	/**
	 * 去支付
	 */
	private void doPayOrder() {
		// PayActivity receives the order under the same key this activity reads in setUp.
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("SP_KEY_ORDER", order);
		startActivity(intent);
	}

	/**
	 * 评价
	 */
	private void doEvaluateOrder() {
		Intent intent = new Intent(this, EvaluateActivity.class);
		intent.putExtra("SP_KEY_ORDER", order);
		startActivity(intent);
	}

	/**
	 * 再次购买
	 */
	private void doBuyAgain() {
		Intent intent = new Intent(this, SettlementActivity.class);
		intent.putExtra("SP_KEY_ORDER", order);
		startActivity(intent);
	}

	public void onEvent(OrderStatus event) {
		Step step = new Step();
		step.state = event.status;
		if (event.status.equals("evaluate")) {
			step.todo = "已评价";
		}
		if (event.status.equals("complete")) {
			step.todo = "等待评价";
		}
		if (event.status.equals("cancel")) {
			step.todo = "取消完成";
		}
		if(event.status.equals("pay")){
			step.todo = "等待商家接单";
		}
		order.steps.add(step);
		order.status = event.status;
		setOrderData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the bus from delivering events to, or
		// holding, a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
