/*
 * Category node read from JSON; sub nests further Category objects, so one response can carry a
 * tree of any depth.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category extends BaseModel {
    public String name;
    public String cover;
    public String color;
    public String font;
    public String remark;
    public String type;
    @SerializedName("categoryId")
    public String categoryId;
    public int weight;
    /**
     * An int, not a boolean, so Gson expects a number here.
     */
    public int isSelect;
    @SerializedName("sub")
    public ArrayList<Category> sub;
}
