/*
 * Named group holding a list of Food items.
 */
package com.ralvebex.androidlingshangmen.pojo;

import java.util.List;

public class FoodType extends BaseModel {

    public String name;

    public List<Food> foods;

}
