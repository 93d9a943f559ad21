/*
 * Pairs two int values, credit and balance; Configures holds a list of these.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Exchange extends BaseModel {
    public int credit;
    public int balance;
}
