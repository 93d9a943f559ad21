package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Step extends BaseModel {
    @SerializedName("todo")
    public String todo;
    @SerializedName("name")
    public String name;
    @SerializedName("state")
    public String state;
    /**
     * A long, unlike the inherited string timestamps. A missing value reads as 0.
     */
    public long time;
}
