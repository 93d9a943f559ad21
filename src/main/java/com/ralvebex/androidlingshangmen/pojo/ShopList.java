/*
 * Holds a list of User shops and a list of strings named remove.
 */
package com.ralvebex.androidlingshangmen.pojo;

import java.util.List;

public class ShopList extends BaseModel {
    public List<User> shops;
    public List<String> remove;
}
