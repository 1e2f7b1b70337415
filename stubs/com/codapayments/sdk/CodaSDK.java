/*
 * Stand-in for the Coda Payments SDK (billing, not served). pay() logs the order under the tag
 * "CodaSDK" and answers, on the caller's Looper, that it was not paid.
 */
package com.codapayments.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

public class CodaSDK {
    private final Context mContext;

    private CodaSDK(Context context) {
        mContext = context;
    }

    public static CodaSDK getInstance(Context context, Class<?> activityClass) {
        return new CodaSDK(context);
    }

    public void pay(PayInfo payInfo) {
        Log.i("CodaSDK", "pay " + payInfo);
        if (!(mContext instanceof PaymentResultHandler))
            return;
        final PaymentResultHandler handler = (PaymentResultHandler) mContext;
        final PayResult result = new PayResult((short) 1, "Not paid: no payment service here");
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handleResult(result);
                handler.handleClose(result);
            }
        });
    }
}
