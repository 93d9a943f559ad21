/*
 * Holds a single type value, set once through the constructor.
 */
package com.ralvebex.androidlingshangmen.event;

public class LoginEvent {
    public int type;
    public LoginEvent(int type) {
        this.type = type;
    }
}
