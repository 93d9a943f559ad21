/*
 * Bundles a Wallet, a Coupon, the User profile and a boolean isBindWechatMobile flag from one
 * response.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Profile extends BaseModel {
    @SerializedName("isBindWechatMobile")
    public boolean isBindWechatMobile;
    public Wallet wallet;
    public Coupon coupon;
    public User profile;
}
