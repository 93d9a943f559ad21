/*
 * Builds and submits an order from a checkout screen, for whichever of three sources the launching
 * intent supplies: the selected cart products, a single service with a package, or a repeat of an
 * earlier order. Setup fills the item lists and the item total, and setTotalPrice derives the
 * payable amount from that total, the delivery fee and the coupon. Asynchronous address and coupon
 * requests fill in defaults, and sub-screens started for a result (address, remark, coupon,
 * service time, item list) update the shared fields in onActivityResult. Submitting checks the
 * address and time, fills one shared request map, runs a stock check for store orders, then posts
 * the order and opens payment.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.activity.mine.CouponActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.AddressView;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.component.MultGoodView;
import com.ralvebex.androidlingshangmen.component.UnableDialogView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;
import com.ralvebex.androidlingshangmen.pojo.Carriage;
import com.ralvebex.androidlingshangmen.pojo.Condition;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.pojo.Good;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ServiceDate;
import com.ralvebex.androidlingshangmen.pojo.ServiceTime;
import com.ralvebex.androidlingshangmen.pojo.ShopList;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Mode flags set once in setUp decide every later branch: isStore for a direct cart purchase,
 * isService for a service opened with a product, and isBuyAgain for a repeated order, whose own
 * type ("store" or "service") then picks the path.
 */
public class SettlementActivity extends BaseActivity {
    private LinearLayout llPlace;
    private LinearLayout llRemark;
    private LinearLayout llCoupon;
    private LinearLayout llTime;
    private TextView tvOrderMoney;
    private TextView tvServiceTime;
    private TextView tvServiceMoney;
    private LinearLayout llServiceMoney;
    private TextView tvTimeType;
    private TextView tvDiscount;
    private TextView tvCondition;
    private TextView tvMoney;
    private TextView tvCoupon;
    private TextView tvRemark;
    private TextView tvSubmit;
    private AddressView llAddress;
    private GoodView llGoodView;
    private MultGoodView llMult;
    private RelativeLayout relBottom;


    /**
     * order is present only when repeating a past order, service only for service purchases, and
     * pack holds the chosen package whose price and count drive the service total.
     */
    private ShopCartDao shopCartDao;
    private Order order;
    private Product service;
    private com.ralvebex.androidlingshangmen.pojo.Package pack;

    /**
     * Extra service options sent with service orders; setUp replaces the list created in findView
     * with the intent extra.
     */
    private ArrayList<Condition> conditions;
    private ArrayList<String> ids;
    private boolean isService;
    private boolean isStore;
    private boolean isBuyAgain;

    /**
     * An empty beginTime means no time has been chosen yet, which checkOrder rejects; both are set
     * either from the hour picker or from the service time screen.
     */
    private String beginTime = "";
    private String endTime = "";
    private Address address;
    private String remark;
    /**
     * Starts at 1, or at the package count in setUp; minCount is the floor that clickReduce will
     * not go below.
     */
    private int serviceCount = 1;
    private List<Product> products;
    /**
     * Id and count pairs built by setProduct and sent as the order's goods; the product ids are
     * also what the stock check sends.
     */
    private List<Good> goodIdAndCount;
    private Coupon coupon;
    /**
     * total is the item sum before fees; payTotal is what the buyer pays after the delivery fee
     * and coupon.
     */
    private double payTotal;
    private double total;
    private int minCount;

    private OptionsPickerView pvOption;
    /**
     * Picker rows and the date and hour they were built from; the picker listener maps a row index
     * back to an hour using hour, so these must stay in step.
     */
    private ArrayList<String> times;
    private String date;
    private int hour;
    /**
     * The last chosen service slot, kept so the time screen can be reopened with it preselected.
     */
    private ServiceDate serviceDate;
    private ServiceTime serviceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUp must run before initView and requestCoupon because both read the mode flags and
        // the total it sets, and initOptionView must run before registerListener, which attaches
        // to pvOption.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);

        findView();
        setUp();
        initView();
        initOptionView();
        requestAddress();
        requestCoupon();
        registerListener();
    }

    private void findView() {
        conditions = new ArrayList<>();
        products = new ArrayList<>();
        goodIdAndCount = new ArrayList<>();
        times = new ArrayList<>();

        llPlace = (LinearLayout) findViewById(R.id.llPlace);
        llRemark = (LinearLayout) findViewById(R.id.llRemark);
        llCoupon = (LinearLayout) findViewById(R.id.llCoupon);
        llTime = (LinearLayout) findViewById(R.id.llTime);
        tvOrderMoney = (TextView) findViewById(R.id.tvOrderMoney);
        tvServiceTime = (TextView) findViewById(R.id.tvServiceTime);
        tvServiceMoney = (TextView) findViewById(R.id.tvServiceMoney);
        llServiceMoney = (LinearLayout) findViewById(R.id.llServiceMoney);
        tvTimeType = (TextView) findViewById(R.id.tvTimeType);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvCondition = (TextView) findViewById(R.id.tvCondition);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        llAddress = (AddressView) findViewById(R.id.llAddress);
        llGoodView = (GoodView) findViewById(R.id.llGoodView);
        llMult = (MultGoodView) findViewById(R.id.llMult);
        relBottom = (RelativeLayout) findViewById(R.id.relBottom);

    }

    private void setUp() {
        shopCartDao = ShopCartDao.getInstance(this);
        // The extras decide the mode: an order means buy again, a product means a service
        // purchase, and the isStore flag means a cart purchase.
        order = (Order) getIntent().getSerializableExtra("SP_KEY_ORDER");
        service = (Product) getIntent().getSerializableExtra("EXTRA_KEY_SERVICE");
        pack = (com.ralvebex.androidlingshangmen.pojo.Package) getIntent().getSerializableExtra("EXTRA_KEY_PACKAGE");
        conditions = (ArrayList<Condition>) getIntent().getSerializableExtra("EXTRA_KEY_CONDITION");
        isStore = getIntent().getBooleanExtra("isStore", false);
        isService = service != null;
        isBuyAgain = order != null;

        // isStore is tested first, so a store launch ignores any service or order extras.
        if (isStore) {
            setProduct();
        } else if (isService) {//服务
            if (pack != null) {
                minCount = pack.count;
                serviceCount = pack.count;
            }
            setService();
        } else if (isBuyAgain) {
            setBuyAgain();
        }
    }

    private void initView() {
        String title = "订单详情";
        if (isStore || isService || isBuyAgain) {
            title = "确认订单";
        }

        setTitle(title);
        String type = "服务时间";
        if (isStore) {
            type = "送达时间";
        }

        // A repeated order takes its label from the stored order type rather than from the launch
        // flags.
        if (isBuyAgain) {
            if (order.type.equals("store")) {
                type = "送达时间";
            } else {
                type = "服务时间";
            }
        }
        tvTimeType.setText(type);

        llAddress.setVisibility(View.GONE);
        relBottom.setVisibility(View.VISIBLE);
    }

    private void initOptionView() {
        pvOption = new OptionsPickerView<>(this);

        initData();
        pvOption.setPicker(times);
        pvOption.setCyclic(false);
        pvOption.setCancelable(true);
        pvOption.setBtnLeft("取消");
    }

    private void initData() {
        // Offers one-hour slots from the current hour to midnight for today only; at 14:xx this
        // gives ten rows, "14:00-15:00" through "23:00-24:00".
        Calendar c= Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        date = formatter.format(c.getTime());
        hour = c. get(Calendar.HOUR_OF_DAY) ;

        for (int i = hour; i < 24; i++) {
            String time = i + ":00-" + (i + 1) + ":00";
            times.add(time);
        }
    }

    /**
     * 购买商品
     */
    private void setProduct() {
        // Rebuilt from the saved selection and the cart store each time, so count changes made
        // through the DAO show up here.
        ids = SettingsManager.getSelectProduct();

        total = 0;
        products.clear();
        goodIdAndCount = new ArrayList<>();

        if (ids != null && ids.size() > 0) {
            int sumCount = 0;
            for (String id : ids) {

                Product cartItem = shopCartDao.findProductById(id);
                products.add(cartItem);

                // Example: items at 12.5 × 2 and 3 × 1 give a total of 28 and a sumCount of 3.
                sumCount += cartItem.count;
                total += cartItem.price * cartItem.count;

                Good good = new Good();
                good.count = cartItem.count;
                good.id = cartItem.id;
                goodIdAndCount.add(good);
            }
            // A single item shows the editable item row; several show the summary row, which opens
            // the full list on tap.
            if (ids.size() == 1) {
                llGoodView.setVisibility(View.VISIBLE);
                llMult.setVisibility(View.GONE);
                ShopCartItem good = shopCartDao.toShopCartProduct(products.get(0));
                llGoodView.setData(good, 3);
            }else {
                llMult.setVisibility(View.VISIBLE);
                llGoodView.setVisibility(View.GONE);
                llMult.setData(products, sumCount);
            }
            // The totals are refreshed only when some item is selected.
            setTotalPrice();
        }
    }

    /**
     * 购买服务
     */
    private void setService() {
        // Service orders carry no delivery fee, so that row is hidden.
        llServiceMoney.setVisibility(View.GONE);
        llGoodView.setVisibility(View.VISIBLE);
        llMult.setVisibility(View.GONE);
        // Without a package no total is set; with one, the total is the package price times the
        // count, for example 40 × 2 = 80.
        if (pack != null) {
            llGoodView.setData(service, pack, serviceCount);
            total = pack.price * serviceCount;
            setTotalPrice();
        }
    }

    private void setBuyAgain() {
        // Store reorders put every past item back into the cart and mark them as selected, so
        // setProduct can rebuild the lists from the cart as it does for a normal purchase.
        if (order.type.equals("store")) {
            ArrayList<String> ids = new ArrayList<>();
            for (int i =0; i < order.goods.size(); i++) {
                Product product = order.goods.get(i);
                shopCartDao.addItem(product);
                ids.add(product.id);
            }

            SettingsManager.setSelectProduct(ids);
            setProduct();
        } else {
            // Service reorders treat the first good as the service and reuse its stored package
            // and the order's options.
            service = order.goods.get(0);
            if (service != null) {
                if (service.selectPackage != null) {
                    pack = service.selectPackage;
                    conditions = order.conditions;
                }
            }
            setService();
        }
    }

    private void setTotalPrice() {
        tvMoney.setText("¥" + StringUtil.double2String(total, 2));

        // Service orders pay the item total with no delivery fee. Store orders add carriage.amount
        // while the total is below carriage.condition. Example: condition 30, amount 5, total 28
        // gives 33; a total of 30 pays 30. If no configuration or carriage is present, payTotal
        // is the total alone.
        if (isService || ( isBuyAgain && order.type.equals("service") )) {
            payTotal = total;
        } else {
            payTotal = total;
            if (SettingsManager.getConfigures() != null) {
                Carriage carriage = SettingsManager.getConfigures().carriage;
                if (carriage != null) {
                    tvCondition.setText("满"+carriage.condition+"元免配送费");
                    if (total < carriage.condition) {//小于
                        payTotal = total + carriage.amount;
                        tvServiceMoney.setText("¥" + StringUtil.double2String(carriage.amount, 2));
                    } else {
                        payTotal = total;
                        tvServiceMoney.setText("¥0");
                    }
                }
            }
        }
        // The coupon threshold is checked against the item total, not against payTotal with fees.
        // Example: total 28 plus a fee of 5 gives 33, and a coupon with condition 20 and discount
        // 10 brings it to 23. A coupon that no longer qualifies is dropped, so checkOrder will not
        // send its id.
        if (coupon != null) {
            if (total >= coupon.condition) {
                payTotal = payTotal - coupon.discount;
                tvCoupon.setText(coupon.discount + "元优惠券");
                tvCoupon.setTextColor(getResources().getColor(R.color.home_red));
                tvDiscount.setText("-¥"+ StringUtil.double2String(coupon.discount, 2));
            } else {
                coupon = null;
                tvDiscount.setText("-¥0.00");
                tvCoupon.setText("0" + "元优惠券");
                tvCoupon.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }

        tvOrderMoney.setText(StringUtil.getPrice(payTotal));
    }

    private void registerListener() {
        pvOption.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The row index counts from the hour the picker was built at: with hour 14 and row
                // 2, the slot runs from 16:00:00 to 17:00:00 on today's date.
                beginTime = date+" "+(hour + options1)+":00:00";
                endTime = date+" "+(hour + options1 + 1)+":00:00";
                tvServiceTime.setText(times.get(options1));
            }
        });

        llGoodView.setOnShopItemClick(new GoodView.onShopItemListener() {
            @Override
            public void clickIncrease(ShopCartItem data) {
                // Service orders change only the local count; store orders change the cart record
                // and then rebuild everything from the cart.
                if (isService || (isBuyAgain && order.type.equals("service"))) {//服务订单
                    serviceCount++;
                    setService();
                } else {
                    shopCartDao.increaseItem(shopCartDao.toProduct(data));
                    setProduct();
                }
            }

            @Override
            public void clickSelect(ShopCartItem data) {

            }

            @Override
            public void clickReduce(ShopCartItem data) {
                if (isService || (isBuyAgain && order.type.equals("service"))) {
                    // The count never goes below the package count or below 1; with a package
                    // count of 3, reducing at 3 does nothing.
                    if (serviceCount > minCount && serviceCount > 1) {
                        serviceCount--;
                        setService();
                    }
                } else {
                    shopCartDao.decreaseItem(shopCartDao.toProduct(data));
                    setProduct();
                }
            }
        });

        // One listener serves all rows and tells them apart by view identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llPlace || v == llAddress) {
                    gotoPlace();
                } else if (v == llRemark) {
                    gotoRemark();
                } else if (v == tvSubmit) {
                    checkOrder();
                } else if (v == llCoupon) {
                    gotoCoupon();
                } else if (v == llTime) {
                    selectTime();
                } else if (v == llMult) {
                    gotoMultGood();
                }
            }
        };

        llMult.setOnClickListener(listener);
        llTime.setOnClickListener(listener);
        tvSubmit.setOnClickListener(listener);
        llRemark.setOnClickListener(listener);
        llPlace.setOnClickListener(listener);
        llCoupon.setOnClickListener(listener);
        llAddress.setOnClickListener(listener);
    }

    private void gotoMultGood() {
        // Only store and repeated orders have an editable item list; a repeated order passes
        // itself so the list screen edits its goods rather than the cart.
        if (isBuyAgain || isStore) {
            Intent intentMult = new Intent(this, MultGoodActivity.class);
            if (isBuyAgain) {
                intentMult.putExtra("again", true);
                intentMult.putExtra("EXTRA_KEY_PRODUCT", order);
            }
            startActivityForResult(intentMult, 95);
        }

    }

    private void gotoPlace() {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        // The result comes back to onActivityResult under request code 99.
        intent.putExtra("isService", isService);
        startActivityForResult(intent, 99);
    }

    private void gotoRemark() {
        Intent intent = new Intent(this, RemarkActivity.class);
        // The result comes back under request code 98.
        startActivityForResult(intent, 98);
    }

    private void gotoCoupon() {
        Intent intent = new Intent(this, CouponActivity.class);
        // The current total and coupon are passed so the coupon screen can judge which coupons
        // apply; a shop id is sent only for service orders, and the result returns under code 97.
        intent.putExtra("EXTRA_KEY_INT", true);
        intent.putExtra("total", total);
        intent.putExtra("EXTRA_KEY_COUPON", coupon);
        if (isService) {
            intent.putExtra("shopId", service.shop.id);
        }else if (isBuyAgain && order.type.equals("service")) {
            intent.putExtra("shopId", order.shop.id);
        }

        startActivityForResult(intent, 97);
    }


    private void selectTime() {
        // Store orders pick an hour slot from the in-screen picker, while service orders open the
        // service time screen with the package and any earlier slot; that result returns under
        // code 96.
        if (isBuyAgain) {
            if (order.type.equals("store")) {
                pvOption.show();
            } else {
                Intent timeIntent = new Intent(this, ServiceTimeActivity.class);
                timeIntent.putExtra("EXTRA_KEY_PACKAGE", pack);
                if (serviceDate != null && serviceTime != null) {
                    timeIntent.putExtra("EXTRA_KEY_DATE", serviceDate);
                    timeIntent.putExtra("EXTRA_KEY_TIME", serviceTime);
                }
                startActivityForResult(timeIntent, 96);
            }
        } else {
            if (isStore) {
                pvOption.show();
            } else {
                Intent timeIntent = new Intent(this, ServiceTimeActivity.class);
                timeIntent.putExtra("EXTRA_KEY_PACKAGE", pack);
                if (serviceDate != null && serviceTime != null) {
                    timeIntent.putExtra("EXTRA_KEY_DATE", serviceDate);
                    timeIntent.putExtra("EXTRA_KEY_TIME", serviceTime);
                }
                startActivityForResult(timeIntent, 96);
            }
        }
    }

    /**
     * Request state shared by checkOrder, check and submitOrder; body lives as long as the
     * activity, so each checkOrder overwrites the same keys.
     */
    String type;
    String packageId = "";
    String couponId = null;
    HashMap body = new HashMap();

    private void checkOrder() {
        // An address and a time slot are both required before anything is sent.
        if (address == null) {
            ToastUtil.show(this, "请选择地址");
            return;
        }

        if (TextUtils.isEmpty(beginTime)) {
            ToastUtil.show(this, "请选择时间");
            return;
        }

        if (isBuyAgain) {
            if (order.type.equals("store")) {
                type = "store";
            } else {
                type = "service";
            }
        } else {
            if (isStore) {
                type = "store";
            } else {
                type = "service";
            }
        }
        // packageId stays empty unless a package is set, as for store orders.
        if (pack != null) {
            packageId = pack.id;
        }
        couponId = coupon != null ? coupon.id : null;

        body.put("type", type);
        body.put("goods", goodIdAndCount);
        body.put("packageId", packageId);
        body.put("addressId", address.id);
        body.put("couponId", couponId);
        body.put("beginTime", beginTime);
        body.put("endTime", endTime);
        body.put("remark", remark);

        // Store orders must pass the stock check first, which supplies the shops list; service
        // orders add their options and count and are submitted straight away.
        if (isBuyAgain) {
            if (order.type.equals("store")) {
                check();
            } else {//服务订单

                body.put("conditions", order.conditions);
                body.put("count", serviceCount);

                submitOrder(null);
            }
        } else {//立即购买

            if (isStore) {
                check();
            } else {
                body.put("conditions", conditions);
                body.put("count", serviceCount);

                submitOrder(null);
            }
        }
    }

    private void check() {
        // Only product ids and the address are sent for the check, not the counts.
        HashMap check = new HashMap();
        List<String> ids = new ArrayList<>();
        for (Good good: goodIdAndCount) {
            ids.add(good.id);
        }
        check.put("goods", ids);
        check.put("addressId", address.id);

        showLoading();

        APIManager.buildAPI(this).checkOrder(check, new Callback<RequestResult<ShopList>>() {
            @Override
            public void success(RequestResult<ShopList> result, Response response) {
                hideLoading();
                if (!hasError(result)) {//可以购买

                    // Items the server lists as unavailable are shown in a dialog instead of
                    // submitting; otherwise the returned shops go into the order.
                    List<String> remove = result.data.remove;
                    if(remove != null && remove.size() > 0) {
                        showUnableDialog(remove);
                    } else {

                        submitOrder(result.data.shops);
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

    private void submitOrder(List<User> shops) {

        // Only store orders reach here with shops; service orders pass null and leave that key
        // out.
        if (shops != null) {
            body.put("shops", shops);
        }

        showLoading();

        APIManager.buildAPI(this).submitOrder(body, new Callback<RequestResult<Order>>() {
            @Override
            public void success(RequestResult<Order> result, Response response) {
                hideLoading();
                if (!hasError(result)) {
                    if (result.data != null) {
                        ToastUtil.show(SettlementActivity.this, "下单成功，等待支付");
                        // Only a direct cart purchase clears the saved selection and removes the
                        // ordered items from the cart.
                        if (isStore) {
                            SettingsManager.setSelectProduct(null);
                            if (ids != null) {
                                shopCartDao.removeProductById(ids);
                            }
                        }
                        // The event lets other screens refresh their order lists before this
                        // screen opens payment and closes.
                        EventBus.getDefault().post(new OrderEvent());
                        gotoPay(result.data);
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

    private AlertDialog unableDialog;
    private UnableDialogView unableDialogView;
    //提交异常弹窗
    public void showUnableDialog(List<String> remove){
        // Each call builds a new dialog and view; the old view's children are removed first.
        if (unableDialogView != null) {
            unableDialogView.removeAllViews();
        }
        unableDialogView = new UnableDialogView(this);
        unableDialogView.setData(remove);

        unableDialog = new AlertDialog.Builder(this).setView(unableDialogView).create();
        unableDialog.show();

        unableDialogView.setOnDialogClick(new UnableDialogView.onDialogListener() {
            @Override
            public void back() {
                unableDialog.dismiss();
            }

            @Override
            public void submit() {
                // Continuing re-reads the selection and rebuilds the item list and totals before
                // any new submit.
                unableDialog.dismiss();
                ids = SettingsManager.getSelectProduct();
                setProduct();
            }
        });
    }

    private void gotoPay(Order order) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("SP_KEY_ORDER", order);
        startActivity(intent);
        // Closing here also runs the overridden finish, which resets the stored address.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or carry no data leave the screen unchanged.
        if(data == null){
            return;
        }

        if(resultCode != RESULT_OK){
            return;
        }

        // A chosen address replaces the placeholder row with the address card.
        if (requestCode == 99) {//选择地址
            llPlace.setVisibility(View.GONE);
            llAddress.setVisibility(View.VISIBLE);
            address = (Address) data.getSerializableExtra("EXTRA_KEY_ADDRESS");
            llAddress.setData(address, 3);
        }
        if (requestCode == 98) {//备注
            remark = data.getStringExtra("EXTRA_KEY_REMARK");
            tvRemark.setText(remark);
        }
        if (requestCode == 97) {//优惠券
            coupon = (Coupon) data.getSerializableExtra("EXTRA_KEY_COUPON");
            // payTotal is worked out again from the total, so only this coupon comes off it.
            setTotalPrice();
        }

        if (requestCode == 96) {
            serviceDate = (ServiceDate) data.getSerializableExtra("EXTRA_KEY_DATE");
            serviceTime = (ServiceTime) data.getSerializableExtra("EXTRA_KEY_TIME");

            // The slot strings get seconds appended, so a start of 09:00 would become 09:00:00
            // after the date.
            beginTime = serviceDate.date+" "+serviceTime.start+":00";
            endTime = serviceDate.date+" "+serviceTime.end+":00";

            tvServiceTime.setText(beginTime);
        }

        // A reorder returns the edited goods, and the count and total are reset so setBuyAgain can
        // rebuild them through the cart; a cart purchase just rereads the selection.
        if (requestCode == 95) {
            boolean isAgain = data.getBooleanExtra("again", false);
            if (isAgain) {
                order.goods = (ArrayList<Product>) data.getSerializableExtra("EXTRA_KEY_PRODUCT");
                order.count = 0;

                total = 0;
                setBuyAgain();
            } else {
                setProduct();
            }
        }
    }

    @Override
    public void finish() {
        // Resets the address id that selectCity stores, whenever this screen closes.
        SettingsManager.setAddress("");
        super.finish();
    }

    /**
     * 请求地址
     */
    private void requestAddress() {
        showLoading();
        // Loads the saved addresses once at start so one in the current city can be preselected.
        APIManager.buildAPI(this).listAddress("index", new Callback<RequestListResult<Address>>() {
            @Override
            public void success(RequestListResult<Address> result, Response response) {
                hideLoading();
                if (!hasError(result)) {
                    ArrayList<Address> addresses = result.data;
                    if (addresses != null && addresses.size() > 0) {
                        selectCity(addresses);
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

    private void selectCity(ArrayList<Address> addresses) {
        String city = SettingsManager.getCityName();
        // Every address in the current city is applied in turn, so the last match wins; with no
        // match the placeholder row stays visible.
        for (Address item: addresses) {
            if (item.city.equals(city)) {
                llPlace.setVisibility(View.GONE);
                llAddress.setVisibility(View.VISIBLE);

                address = item;
                llAddress.setData(item,3);

                SettingsManager.setAddress(item.id);
            }
        }
    }

    private void requestCoupon() {
        String shopId = "";
        // A shop id is known only for service orders, and its presence alone decides the coupon
        // type sent.
        if (isService) {
            shopId = service.shop.id;
        } else if (isBuyAgain && order.type.equals("service")) {
            shopId = order.shop.id;
        }
        String type = TextUtils.isEmpty(shopId) ? "store" : "service";

        HashMap<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("shopId", shopId);
        body.put("from", "order");
        // The price is the total at the time of the request, set by setUp before this call.
        body.put("price", String.valueOf(total));

        showLoading();
        APIManager.buildAPI(this).listCoupons(body, new Callback<RequestListResult<Coupon>>() {
            @Override
            public void success(RequestListResult<Coupon> result, Response response) {
                hideLoading();
                hideNoDataTxt();

                if (!hasError(result)) {
                    ArrayList<Coupon> coupons = result.data;
                    if (coupons != null && coupons.size() > 0) {
                        // The first listed coupon is selected automatically and taken off
                        // payTotal, as a chosen one is.
                        coupon = coupons.get(0);
                        setTotalPrice();
                    } else {
                        ToastUtil.show(SettlementActivity.this, "暂无优惠劵可用");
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
