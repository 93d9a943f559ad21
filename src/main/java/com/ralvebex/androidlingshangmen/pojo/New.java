/*
 * Titled text record; NewList pages these.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class New extends BaseModel {
    public String title;
    public String content;
}
