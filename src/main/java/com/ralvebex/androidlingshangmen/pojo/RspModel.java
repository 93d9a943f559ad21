/*
 * Adds an int code and a message string to the BaseModel fields.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class RspModel extends BaseModel {
    public int code;
    public String message;
}
