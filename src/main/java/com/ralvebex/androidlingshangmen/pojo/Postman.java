/*
 * Person record with name and mobile; Order nests one under postman.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Postman extends BaseModel {
    public String name;
    public String mobile;
}
