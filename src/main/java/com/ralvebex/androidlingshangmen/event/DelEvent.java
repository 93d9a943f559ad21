/*
 * Holds a position and a type, both set once through the constructor.
 */
package com.ralvebex.androidlingshangmen.event;

public class DelEvent {
    public int position;
    public int type;
    public DelEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }
}
