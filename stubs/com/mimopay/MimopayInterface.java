/*
 * Stand-in for the Mimopay SDK (a billing service, not served): how a payment's answer comes back.
 */
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
    void onReturn(String status, ArrayList<String> info);
}
