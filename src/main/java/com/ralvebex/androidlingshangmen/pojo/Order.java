/*
 * Order record read from JSON, with prices and carriage as doubles, a shop User, an addressDetail
 * Address, goods as a Product list, progress as a Step list, one Postman and a Condition list;
 * beginTime and endTime stay strings, so any time math needs parsing first.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order extends BaseModel {
    public String type;
    @SerializedName("locationId")
    public String locationId;
    @SerializedName("originalPrice")
    public double originalPrice;
    /**
     * An int while the other price fields are doubles, so Gson throws on a fractional JSON value
     * here.
     */
    @SerializedName("discount")
    public int discount;
    @SerializedName("carriage")
    public double carriage;
    @SerializedName("totalPrice")
    public double totalPrice;
    @SerializedName("beginTime")
    public String beginTime;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("payWay")
    public String payWay;
    @SerializedName("serviceMobile")
    public String serviceMobile;
    @SerializedName("num")
    public String num;
    @SerializedName("shop")
    public User shop;
    @SerializedName("addressDetail")
    public Address addressDetail;
    @SerializedName("goods")
    public List<Product> goods;
    @SerializedName("remark")
    public String remark;
    @SerializedName("steps")
    public List<Step> steps;
    public Postman postman;
    public ArrayList<Condition> conditions;
    @SerializedName("count")
    public int count;
    @SerializedName("city")
    public String city;
}
