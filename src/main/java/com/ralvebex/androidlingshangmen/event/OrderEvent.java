/*
 * Declares an empty class, with no fields, methods or declared constructor.
 */
package com.ralvebex.androidlingshangmen.event;

public class OrderEvent {
}
