/*
 * Pairs an int condition with a double amount; Configures nests one.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Carriage extends BaseModel {
    public int condition;
    public double amount;
}
