/*
 * Carries two strings, token and uploadToken, read by Gson from keys of those names.
 */
package com.ralvebex.androidlingshangmen.pojo;

import com.google.gson.annotations.SerializedName;

public class Auth extends BaseModel {
    public String token;
    @SerializedName("uploadToken")
    public String uploadToken;
}
