/*
 * Message record holding type, descript and code strings.
 */
package com.ralvebex.androidlingshangmen.pojo;

public class Message extends BaseModel {
    public String type;
    public String descript;
    public String code;
}
