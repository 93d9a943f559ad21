/*
 * Food line item; unitPrice is a String while totalPrice is a float, so arithmetic on unitPrice
 * needs it parsed first.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Food extends BaseModel {
   public String image;
    public String name;
   public int quantity;
   public String unitPrice;
   public float totalPrice;
   public String remark;
   public String storeId;
   public String storeName;
    public double miniCharge;
}
