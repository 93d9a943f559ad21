/*
 * Review record with text, a float star score, image strings and the writer's User; isAnonymous is
 * a boolean, so Gson needs JSON true or false under that key.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Comment extends BaseModel {
    @SerializedName("userId")
    public String userId;
    public String content;
    public float star;
    public ArrayList<String> img;
    public User profile;
    @SerializedName("profileid")
    public String profileid;
    @SerializedName("isAnonymous")
    public boolean isAnonymous;
    @SerializedName("orderId")
    public String orderId;
}
