/*
 * Overrides only the response handling. A pay response reads and clears the saved order, then
 * reports failure, reports plain success when no order was saved, or, for an order, posts an
 * OrderStatus event and reopens MainActivity on the order tab with the order's id and type.
 * Responses of any other type are not handled here and only finish the activity.
 */
package com.ralvebex.androidlingshangmen.wxapi;

import android.content.Intent;

import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.util.ToastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * 微信支付的回调。PayActivity 发起微信支付前用 SettingsManager.setOrder 存下订单；
 * 支付成功时像支付宝支付成功一样打开该订单，否则提示支付失败。收到回调的过程同 WXEntryActivity。
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Order order = SettingsManager.getOrder();
            // Used once, so a later payment without an order (recharge) does not pick it up.
            SettingsManager.setOrder(null);
            // Any errCode but ERR_OK, a user cancel included, counts as failure.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtil.show(this, "支付失败");
            } else if (order == null) {
                ToastUtil.show(this, "支付成功");
            } else {
                ToastUtil.show(this, "下单成功,等待接单");
                // Posts the order id with the status pay to any subscribers.
                EventBus.getDefault().post(new OrderStatus(order.id, "pay"));
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.Order);
                intent.putExtra("EXTRA_KEY_VALUE", order.id);
                intent.putExtra("EXTRA_KEY_TYPE", order.type);
                // CLEAR_TOP returns to an existing MainActivity and closes the screens above it
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
    }
}
