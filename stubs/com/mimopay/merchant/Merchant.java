/*
 * Stand-in for the Mimopay SDK's merchant keys (a billing service, not served): it hands back the
 * key it is given.
 */
package com.mimopay.merchant;

public class Merchant {
    public static String get(boolean staging, String key) {
        return key;
    }
}
