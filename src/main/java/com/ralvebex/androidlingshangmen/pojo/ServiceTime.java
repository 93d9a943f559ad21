/*
 * Time slot with start and end strings and an isAvailable flag; isSelect starts false on each new
 * object.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class ServiceTime extends BaseModel {
    @SerializedName("start")
    public String start;
    @SerializedName("end")
    public String end;
    @SerializedName("isAvailable")
    public boolean isAvailable;

    public boolean isSelect;
}
