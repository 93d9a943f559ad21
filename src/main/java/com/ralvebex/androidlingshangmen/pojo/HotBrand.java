/*
 * Brand record with text fields, a locationId and location, and double longitude and latitude,
 * which Gson leaves at 0.0 when their keys are absent.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class HotBrand extends BaseModel {
    public String name;
    public String cover;
    public String introduction;
    public String mobile;
    public String detail;
    @SerializedName("type")
    public String type;
    @SerializedName("locationId")
    public String locationId;
    public String location;
    public double longitude;
    public double latitude;
}
