/*
 * Address record with contact fields and double coordinates, each filled by Gson from the key
 * matching the field name.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Address extends BaseModel {
    public String username;
    public String name;
    public String mobile;
    public double longitude;
    public double latitude;
    public String city;
    public String detail;
    public String gender;
}
