/*
 * Plain id and count pair; it extends neither BaseModel nor Serializable, unlike most models here.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Good {
    public String id;
    public int count;
}
