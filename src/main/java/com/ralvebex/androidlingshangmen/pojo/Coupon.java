/*
 * Coupon record; condition is a double and shop reuses Category, so its nested JSON is read with
 * Category's fields.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Coupon extends BaseModel {
    public float discount;
    public String expiry;
    public String mobile;
    public int count;
    public double condition;
    public String shopId;
    public Category shop;
    public String type;
}
