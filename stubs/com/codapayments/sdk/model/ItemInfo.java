/*
 * Stand-in for the Coda Payments SDK (billing, not served): one item of an order.
 */
package com.codapayments.sdk.model;

public class ItemInfo {
    final String code;
    final String name;
    final double price;
    final short type;

    public ItemInfo(String code, String name, double price, short type) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.type = type;
    }

    @Override
    public String toString() {
        return code + " " + name + " " + price + " " + type;
    }
}
