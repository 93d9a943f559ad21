/*
 * Product record read from JSON that nests its shop User, Article, Comment list, Package list and
 * Condition list; the chosen package arrives under the key package, a Java keyword, so the
 * annotation maps it onto selectPackage.
 */
package com.ralvebex.androidlingshangmen.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Product extends BaseModel {
    public String type;
    @SerializedName("shopId")
    public String shopId;
    public ArrayList<Condition> conditions;
    public String title;
    public String cover;
    public String city;
    public int sales;
    public int count;
    public ArrayList<String> img;
    public boolean active;
    public double price;
    public float star;
    public int evaluations;
    @SerializedName("minPrice")
    public float minPrice;
    @SerializedName("maxPrice")
    public float maxPrice;
    @SerializedName("package")
    public Package selectPackage;
    public User shop;
    public Article article;
    public List<Comment> comments;
    public List<Package> packages;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("shareTitle")
    public String shareTitle;
    @SerializedName("isCollected")
    public boolean isCollected;

    /**
     * Returns cover, or an empty string when cover is null or empty, so callers never get null
     * from this getter.
     */
    public String getCover() {
        if (!TextUtils.isEmpty(cover)){
            return cover;
        }
        return "";
    }
}
