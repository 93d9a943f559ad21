/*
 * Wallet record for a userId with a double balance and two int credit totals, totalCredit and
 * currentCredit.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Wallet extends BaseModel {
    @SerializedName("userId")
    public String userId;
    @SerializedName("balance")
    public double balance;
    @SerializedName("totalCredit")
    public int totalCredit;
    @SerializedName("currentCredit")
    public int currentCredit;
}
