/*
 * Priced option linked by productId, with a float price, a time string, a count and a city.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Package extends BaseModel {
    public String name;
    public float price;
    @SerializedName("productId")
    public String productId;
    public String time;
    public int count;
    public String city;
}
