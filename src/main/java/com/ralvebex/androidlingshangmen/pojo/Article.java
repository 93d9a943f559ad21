/*
 * Text content record tied to a product through productId.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Article extends BaseModel {
    public String productId;
    public String content;
}
