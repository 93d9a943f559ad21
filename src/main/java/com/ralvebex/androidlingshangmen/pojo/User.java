/*
 * Person or shop profile record; getSex turns the gender string into a Chinese label.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class User extends BaseModel {
    public String name;
    public String avatar;
    public String gender;
    public String mobile;
    public String birthday;
    public String location;
    public String gallery;
    @SerializedName("userId")
    public String userId;
    public String distance;
    public String cover;
    @SerializedName("serviceNum")
    public String serviceNum;
    @SerializedName("nickname")
    public String nickname;

    /**
     * Gives 男 only when gender equals "male" exactly, case included, and 女 for any other value;
     * gender must not be null, or equals throws NullPointerException.
     */
    public String getSex(){
        return gender.equals("male")?"男":"女";
    }
    @SerializedName("headimgurl")
    public String headimgurl;
}
