/*
 * Tier record with name, int min and max, a float level and a nested nextLevel of the same type.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Level extends BaseModel {
    public String name;
    public int max;
    public int min;
    public float level;
    public Level nextLevel;
}
