/*
 * Stand-in for the Coda Payments SDK (billing, not served): a payment's answer.
 */
package com.codapayments.sdk.model;

public class PayResult {
    private final short resultCode;
    private final String resultDesc;

    public PayResult(short resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    public short getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
