/*
 * Two Category lists, store and service, read from one JSON object under those keys.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeCategory extends BaseModel {
    @SerializedName("store")
    public List<Category> store;
    @SerializedName("service")
    public List<Category> service;
}
