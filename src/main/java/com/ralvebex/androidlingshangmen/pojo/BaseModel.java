/*
 * Common base for the JSON models, holding string id, status, timestamps and msg; being
 * Serializable, a subclass can go through Java serialization only if every field type it holds is
 * Serializable too.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseModel implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public String status;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
    public String msg;
}
