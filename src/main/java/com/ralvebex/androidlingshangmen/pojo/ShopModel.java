/*
 * Shop record with company, bank, contact, category, paper and location fields; legalPerson,
 * categories, papers and others are string lists, while selectedCategories holds full Category
 * objects.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopModel extends BaseModel {
    public String type;
    public String name;
    public String company;
    public String bankPerson;
    public String bankName;
    @SerializedName("bankAccount")
    public String bankAccount;
    /**
     * A list, not one name, so the JSON must give an array here; Gson fails on a plain string.
     */
    @SerializedName("legalPerson")
    public ArrayList<String> legalPerson;
    @SerializedName("webMaster")
    public String webMaster;
    public String mobile;
    @SerializedName("serviceNum")
    public String serviceNum;
    @SerializedName("wechatNum")
    public String wechatNum;
    @SerializedName("wechatMpNum")
    public String wechatMpNum;
    public String qq;
    public String email;
    public ArrayList<String> categories;
    public String website;
    public ArrayList<String> papers;
    public String introduction;
    public String detail;
    public ArrayList<String> others;
    /**
     * Both coordinates are doubles and stay 0.0 when their keys are absent.
     */
    public double latitude;
    public double longitude;
    public String cover;
    public String city;
    public String location;
    public String code;
    public String area;
    @SerializedName("selectedCategories")
    public ArrayList<Category> selectedCategories;
}
