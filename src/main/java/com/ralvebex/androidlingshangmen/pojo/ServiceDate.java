/*
 * One day entry holding its ServiceTime slots, date and day strings and an isAllDisable flag;
 * isSelect starts false on each new object.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceDate extends BaseModel {
    @SerializedName("date")
    public String date;
    @SerializedName("list")
    public List<ServiceTime> list;
    @SerializedName("day")
    public String day;
    @SerializedName("isAllDisable")
    public boolean isAllDisable;
    public boolean isSelect;
}
