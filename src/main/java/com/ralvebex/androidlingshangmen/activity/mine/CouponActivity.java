/*
 * Lists the user's coupons from the server and, when opened for choosing, returns the selected
 * coupon to the caller under "EXTRA_KEY_COUPON". A coupon passed in under the same key counts as
 * already selected. The order total and shop id passed in choose which kind of coupon the server
 * is asked for. The chosen coupon's id is also kept in SettingsManager as a temporary value while
 * this screen is open, and it is cleared whenever the screen finishes.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.CouponAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CouponActivity extends BaseActivity {
    private Coupon coupon;
    /**
     * Read from "EXTRA_KEY_INT"; only when true is the confirm button shown.
     */
    private boolean isCanClick;
    private double total;
    private String shopId;
    private ListView lvCoupon;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setUp();
        requestCoupon();
    }

    private void setUp() {
        setTitle("优惠券");
        lvCoupon = (ListView) findViewById(R.id.lvCoupon);
        isCanClick = getIntent().getBooleanExtra("EXTRA_KEY_INT", false);
        coupon = (Coupon) getIntent().getSerializableExtra("EXTRA_KEY_COUPON");
        shopId = getIntent().getStringExtra("shopId");
        total = getIntent().getDoubleExtra("total", 0);

        // The adapter gets the total and the selected id, or "" when nothing was passed in.
        adapter = new CouponAdapter(total, coupon != null ? coupon.id : "");
        lvCoupon.setAdapter(adapter);

        if (isCanClick) {
            setRightText("确定使用", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    /**
     * Stores the choice, publishes its id as the temporary coupon, and redraws the list so the
     * adapter can show the new selection.
     */
    public void selectCoupon(Coupon coupon) {
        this.coupon = coupon;
        SettingsManager.setTempCoupon(coupon.id);
        adapter.notifyDataSetChanged();
    }

    private void goBack() {
        // With nothing selected, whether from a tap or passed in, the screen stays open and
        // prompts.
        if (coupon == null) {
            ToastUtil.show(this, "请选择使用的优惠券");
        } else {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_COUPON", coupon);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every path through finish clears the temporary coupon, including the successful return
        // in goBack.
        SettingsManager.setTempCoupon("");
        super.finish();
    }

    private void requestCoupon() {
        String type = "";
        // A zero total asks with an empty type; otherwise no shop id means "store" and a shop id
        // means "service". For example, total 58.5 with no shopId gives "store".
        if (total != 0) {
            if (TextUtils.isEmpty(shopId)) {
                type = "store";
            } else {
                type = "service";
            }
        }

        HashMap<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("shopId", shopId);

        showLoading();
        APIManager.buildAPI(this).listCoupons(body, new Callback<RequestListResult<Coupon>>() {
            @Override
            public void success(RequestListResult<Coupon> couponRequestListResult, Response response) {
                hideLoading();
                // Cleared first so a successful reload never leaves an old no-data message on top
                // of rows.
                hideNoDataTxt();
                if (!hasError(couponRequestListResult)) {
                    // A null list keeps the current rows; the no-data message then depends on what
                    // the adapter already holds.
                    if (couponRequestListResult.data != null) {
                        adapter.setData(couponRequestListResult.data);
                    }
                    adapter.notifyDataSetChanged();

                    if (adapter.getCount() <= 0) {
                        showNoDataTxt();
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
