/*
 * Stand-in for the Mimopay SDK (a billing service, not served). Each payment call is logged under
 * the tag "Mimopay" and answered through MimopayInterface.onReturn as unpaid ("ERROR"); only a
 * test's own call to answerWith makes it answer otherwise.
 */
package com.mimopay;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Mimopay {
    private static final String TAG = "Mimopay";
    private static String sStatus = "ERROR";
    private static ArrayList<String> sInfo = null;

    private final MimopayInterface mInterface;
    private final String mTransactionId;
    private String mCurrency;

    public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName,
                   String transactionId, String secretKeyStaging, String secretKeyGateway,
                   String currency, MimopayInterface mimopayInterface) {
        mTransactionId = transactionId;
        mCurrency = currency;
        mInterface = mimopayInterface;
    }

    /**
     * For tests only: the status and info that the following payment calls answer with.
     */
    public static void answerWith(String status, ArrayList<String> info) {
        sStatus = status;
        sInfo = info;
    }

    public void enableGateway(boolean gateway) {
    }

    public void enableLog(boolean log) {
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public void executeTopup(String channel, String runningNumber) {
        answer("executeTopup " + channel + " " + runningNumber);
    }

    public void executeATMs(String channel, String amount) {
        answer("executeATMs " + channel + " " + amount);
    }

    public void executeUPointHrn(String serialNumber) {
        answer("executeUPointHrn " + serialNumber);
    }

    public void executeUPointAirtime(String amount, String phone, boolean autoSendSms, String originServer) {
        answer("executeUPointAirtime " + amount + " " + phone + " " + originServer);
    }

    public void executeXLAirtime(String amount, String phone, boolean autoSendSms) {
        answer("executeXLAirtime " + amount + " " + phone);
    }

    public void executeXLHrn(String serialNumber) {
        answer("executeXLHrn " + serialNumber);
    }

    public void executeDPointAirtime(String amount) {
        answer("executeDPointAirtime " + amount);
    }

    private void answer(String call) {
        Log.i(TAG, call + " " + mCurrency + " for " + mTransactionId);
        mInterface.onReturn(sStatus, sInfo);
    }
}
