/*
 * Stand-in for the Coda Payments SDK (billing, not served): an order to pay.
 */
package com.codapayments.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfo {
    final String apiKey;
    final String orderId;
    final short country;
    final short currency;
    final String environment;
    final ArrayList<ItemInfo> items;
    final HashMap<String, String> extras;

    public PayInfo(String apiKey, String orderId, short country, short currency, String environment,
                   ArrayList<ItemInfo> items, HashMap<String, String> extras) {
        this.apiKey = apiKey;
        this.orderId = orderId;
        this.country = country;
        this.currency = currency;
        this.environment = environment;
        this.items = items;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return apiKey + " " + orderId + " " + country + " " + currency + " " + environment + " " + items + " " + extras;
    }
}
