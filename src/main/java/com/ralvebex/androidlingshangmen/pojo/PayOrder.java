package com.ralvebex.androidlingshangmen.pojo;

/**
 * 支付信息（REST.payOrder 的结果）。微信支付用 appid 到 sign 这几项，支付宝用 config（服务器签好的订单串）。
 */
public class PayOrder extends BaseModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String config;
}
