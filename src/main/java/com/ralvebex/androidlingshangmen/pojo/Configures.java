/*
 * Settings read from one response: search strings, Exchange and Level lists, an aboutusUrl string
 * and one Carriage.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Configures extends BaseModel {
    public List<String> search;
    public List<Exchange> exchange;
    public List<Level> level;
    @SerializedName("aboutusUrl")
    public String aboutusUrl;
    public Carriage carriage;
}
