/*
 * Pairs an order id with a status string, both set through the constructor.
 */
package com.ralvebex.androidlingshangmen.event;

public class OrderStatus {
    public String status;
    public String orderId;
    public OrderStatus(String orderId, String status) {
        this.orderId = orderId;
        this.status = status;
    }
}
