/*
 * Stand-in for the Coda Payments SDK (billing, not served): how a payment's answer comes back.
 */
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {
    void handleResult(PayResult result);

    void handleClose(PayResult result);
}
