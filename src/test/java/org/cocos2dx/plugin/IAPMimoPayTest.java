/*
 * Runs IAPMimoPay against a Robolectric-built QQGapleAppActivity and checks the outcome through
 * ShadowLog. The newest "Mimopay" log line names the SDK call that was made, and the newest
 * "IAPWrapper" line holds the result sent to the game. Mimopay.answerWith is static and sets the
 * answer that Mimopay calls report, so @After resets it.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mimopay.Mimopay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.cpp.QQGapleAppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPMimoPayTest {
    QQGapleAppActivity activity;
    IAPMimoPay plugin;

    /**
     * Takes alternate arguments as key then value, so table("a", "1") gives {a=1}. An odd count
     * throws on the last key, and Hashtable rejects a null.
     */
    public static Hashtable<String, String> table(String... pairs) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
            table.put(pairs[i], pairs[i + 1]);
        return table;
    }

    /** The last result that reached the native game. */
    public static String lastPayResult() {
        List<ShadowLog.LogItem> results = ShadowLog.getLogsForTag("IAPWrapper");
        // Gives an empty string when nothing is logged, which lets the last test assert that no
        // result arrived.
        return results.isEmpty() ? "" : results.get(results.size() - 1).msg;
    }

    @Before
    public void configure() {
        activity = Robolectric.buildActivity(QQGapleAppActivity.class).setup().get();
        plugin = new IAPMimoPay(activity);
        plugin.configDeveloperInfo(table("emailOrUserId", "player@example.com", "merchantCode", "M1",
                "productName", "Chips", "secretKeyStaging", "stage-key", "secretKeyGateway", "gate-key"));
    }

    @After
    public void unregister() {
        plugin.onDestroy();
        // Resets the static answer so that a SUCCESS or UserCancelled answer can't leak into later
        // tests.
        Mimopay.answerWith("ERROR", null);
    }

    /**
     * Pays on the given by_merchant channel and returns the newest "Mimopay" log line. It throws
     * if no Mimopay call was logged.
     */
    String pay(String byMerchant) {
        plugin.payForProduct(table("transactionId", "T1", "by_merchant", byMerchant, "card", "C123",
                "money", "10000", "phone", "0812", "name", "server1"));
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Mimopay");
        return calls.get(calls.size() - 1).msg;
    }

    @Test
    public void eachChannelReachesItsMimopayCallAndAnswer() {
        // Each row pairs a channel code with the Mimopay call it must produce, showing which of
        // card, money, phone and name that channel passes. Only code 23 uses MYR.
        String[][] channels = {
                {"2", "executeTopup smartfren C123 IDR for T1"},
                {"3", "executeTopup sevelin C123 IDR for T1"},
                {"5", "executeATMs atm_bca 10000 IDR for T1"},
                {"6", "executeATMs atm_bersama 10000 IDR for T1"},
                {"7", "executeUPointAirtime 10000 0812 server1 IDR for T1"},
                {"8", "executeUPointHrn C123 IDR for T1"},
                {"9", "executeXLAirtime 10000 0812 IDR for T1"},
                {"10", "executeXLHrn C123 IDR for T1"},
                {"23", "executeDPointAirtime 10000 MYR for T1"}};
        for (String[] channel : channels) {
            assertEquals(channel[1], pay(channel[0]));
            assertEquals("IAPMimoPay ret=1 msg= info=", lastPayResult());
        }

        // A SUCCESS answer reaches the game as ret=0 with its data as a JSON array in info, and
        // UserCancelled gives ret=2.
        Mimopay.answerWith("SUCCESS", new ArrayList<String>(Arrays.asList("trx9", "10000")));
        pay("5");
        assertEquals("IAPMimoPay ret=0 msg= info=[\"trx9\",\"10000\"]", lastPayResult());
        Mimopay.answerWith("UserCancelled", null);
        pay("5");
        assertEquals("IAPMimoPay ret=2 msg= info=", lastPayResult());
    }

    @Test
    public void noNetworkReportsUnreachable() {
        // With no active network the plugin fails before any Mimopay call, so the Mimopay log
        // stays empty.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        plugin.payForProduct(table("transactionId", "T1", "by_merchant", "2", "card", "C123"));
        assertEquals("IAPMimoPay ret=1 msg=Network Unreachable info=", lastPayResult());
        assertTrue(ShadowLog.getLogsForTag("Mimopay").isEmpty());
    }

    @Test
    public void wrongChannelInfoReportsFailure() {
        plugin.payForProduct(table("transactionId", "T1", "card", "C123"));
        assertEquals("IAPMimoPay ret=1 msg=channel info is wrong! info=", lastPayResult());
    }

    @Test
    public void activityResultReachesPluginUntilDestroyed() {
        // receiveResult looks up the request code by the intent that was started, so the request
        // must first be started with code 6001.
        activity.startActivityForResult(new Intent("pay"), 6001);
        shadowOf(activity).receiveResult(new Intent("pay"), 0, new Intent().putExtra("msg", "paid"));
        assertEquals("IAPMimoPay ret=0 msg=paid info=", lastPayResult());

        plugin.onDestroy();
        // Clearing the log means an empty result shows that the destroyed plugin no longer reports
        // activity results.
        ShadowLog.clear();
        activity.startActivityForResult(new Intent("pay"), 6001);
        shadowOf(activity).receiveResult(new Intent("pay"), 1, null);
        assertEquals("", lastPayResult());
    }
}
