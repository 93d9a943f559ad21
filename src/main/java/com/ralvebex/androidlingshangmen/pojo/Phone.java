/*
 * Plain name and phone string pair that does not extend BaseModel.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Phone {
    public String name;
    public String phone;
}
