/*
 * One page of Comment records; pageIndex, pageSize and isMore are ints and stay 0 when their keys
 * are absent.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList extends BaseModel {
    @SerializedName("list")
    public List<Comment> list;
    @SerializedName("pageIndex")
    public int pageIndex;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("isMore")
    public int isMore;
}
