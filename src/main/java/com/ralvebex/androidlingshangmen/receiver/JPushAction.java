/*
 * Holds the action carried in a push's extra JSON and turns it into the screen to open. fromJson
 * parses the JSON with Gson and falls back to null. outApp maps an order action that has an id to
 * MainActivity, with the order tab and the order details as extras, and maps a message action to
 * MessageActivity. The class is Serializable so JPushReceiver can pass it inside Intent extras.
 */
package com.ralvebex.androidlingshangmen.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.mine.MessageActivity;

import java.io.Serializable;

/**
 * 推送附带的动作，由推送的附加字段 JSON 生成，例如 {"type":"order","value":"订单id","orderType":"store"}
 */
public class JPushAction implements Serializable {
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_MESSAGE = "message";

    /** order 或 message */
    public String type;
    /** 订单 id */
    public String value;
    /** 订单类型（store 或 service） */
    public String orderType;

    /**
     * 附加字段 JSON 转成动作，解析不了时返回 null
     */
    public static JPushAction fromJson(String json) {
        // Empty or null JSON skips Gson and gives null, the same as a parse failure.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson ignores unknown keys and leaves missing ones null, so {"type":"message"} gives
            // an action with only type set.
            return new Gson().fromJson(json, JPushAction.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 推送要打开的页面：订单推送走主页的订单跳转（打开订单详情），消息推送打开消息列表，其他返回 null
     */
    public Intent outApp(Context context) {
        // An order push without an id falls through to null, so no screen is opened for it.
        if (TYPE_ORDER.equals(type) && !TextUtils.isEmpty(value)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("SP_KEY_SHOP_CART", MainActivity.TabPosition.Order);
            intent.putExtra("EXTRA_KEY_VALUE", value);
            intent.putExtra("EXTRA_KEY_TYPE", orderType);
            // CLEAR_TOP removes any screens above an existing MainActivity in the task so that
            // MainActivity comes to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        } else if (TYPE_MESSAGE.equals(type)) {
            // A message push opens the message list; its value and orderType are not used.
            return new Intent(context, MessageActivity.class);
        }
        return null;
    }
}
