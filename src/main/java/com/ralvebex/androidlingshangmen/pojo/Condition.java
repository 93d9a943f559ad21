/*
 * Named option set: a name with its list of option strings.
 */
package com.ralvebex.androidlingshangmen.pojo;

import java.util.ArrayList;

public class Condition extends BaseModel {
    public String name;
    public ArrayList<String> options;
}
