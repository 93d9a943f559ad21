/*
 * Links a userId to a productId and nests the full Product object under the product key.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Collection extends BaseModel {
    @SerializedName("userId")
    public String userId;
    @SerializedName("productId")
    public String productId;
    @SerializedName("type")
    public String type;
    @SerializedName("product")
    public Product product;
}
