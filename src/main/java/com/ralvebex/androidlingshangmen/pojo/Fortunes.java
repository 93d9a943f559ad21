/*
 * One account entry with account, name, a double amount, remark, transactionId and type, read by
 * Gson from keys of the same names.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Fortunes extends BaseModel {
   public String account;
   @SerializedName("amount")
   public double amount;
   public String name;
   @SerializedName("remark")
   public String remark;
   @SerializedName("transactionId")
   public String transactionId;
    @SerializedName("type")
    public String type;
}
