/*
 * Robolectric tests of the DraneZa payment flow. The IAPDranezaPay plugin starts
 * IAPDranezaPayActivity for a result, and that activity hosts a CUniBoxWidget whose
 * UniBoxWebController signs the order and handles the server reply. CJsInterface carries the
 * payment page's callback. Each test pays through one of the pay helpers, then hands replies to
 * the controller by hand. The last test calls PostRequestTask.postJson directly.
 * IAPMimoPayTest.lastPayResult reads what finally reaches the game, and after each test the plugin
 * is destroyed.
 */
package com.draneza.android.unibox;

import static org.cocos2dx.plugin.IAPMimoPayTest.lastPayResult;
import static org.cocos2dx.plugin.IAPMimoPayTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;

import org.cocos2dx.cpp.QQGapleAppActivity;
import org.cocos2dx.libIAPDranezaPay.R;
import org.cocos2dx.plugin.IAPDranezaPay;
import org.cocos2dx.plugin.IAPDranezaPayActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DraneZaPayTest {
    /**
     * Two denominations in the JSON shape the plugin reads. The signature tests expect each entry
     * to add its price, and, depending on product_type, its count and name. With type "1", the
     * first entry adds "10000100 Chips".
     */
    static final String GOODS = "[{\"goods_num\":100,\"goods_price\":10000,\"goods_name\":\"Chips\"},"
            + "{\"goods_num\":250,\"goods_price\":20000,\"goods_name\":\"Chips\"}]";
    QQGapleAppActivity game;
    IAPDranezaPay plugin;
    ShadowActivity.IntentForResult request;

    @Before
    public void configure() {
        // the request to the UniBox server is never sent: tests hand the reply to the controller
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The plugin needs a fully set-up game activity, because it starts the payment activity
        // for a result from it.
        game = Robolectric.buildActivity(QQGapleAppActivity.class).setup().get();
        plugin = new IAPDranezaPay(game);
        // IAPMimoPayTest.table with no pairs supplies the developer info.
        plugin.configDeveloperInfo(table());
    }

    @After
    public void unregister() {
        // Runs after every test, so no test's plugin outlives it.
        plugin.onDestroy();
    }

    IAPDranezaPayActivity pay(String productType, String byMerchant) {
        // Pays with the shared two-item GOODS list.
        return pay(productType, byMerchant, GOODS);
    }

    IAPDranezaPayActivity pay(String productType, String byMerchant, String goods) {
        // Every payment uses transaction T1, merchant GUID1 and key KEY1. Only the product type,
        // by_merchant and goods vary, so the signature bases differ only in their item part.
        plugin.payForProduct(table("transactionId", "T1", "product_type", productType, "goods_arr", goods,
                "gui", "GUID1", "secret_key", "KEY1", "by_merchant", byMerchant));
        // request keeps the intent and request code. Later asserts use it, and so does the
        // hand-back of the result to the game.
        request = shadowOf(game).getNextStartedActivityForResult();
        // Building the activity from the captured intent creates the widget fragment, which the
        // controller helper looks up.
        return Robolectric.buildActivity(IAPDranezaPayActivity.class, request.intent).setup().get();
    }

    static UniBoxWebController controller(IAPDranezaPayActivity activity) {
        // controller is package-private in CUniBoxWidget, so this test lives in the same package
        // to reach it.
        return ((CUniBoxWidget) activity.getFragmentManager().findFragmentById(R.id.frmDraneZa)).controller;
    }

    static String signatureBaseOf(IAPDranezaPayActivity activity) throws Exception {
        UniBoxWebController controller = controller(activity);
        byte[] digest = MessageDigest.getInstance("MD5").digest(controller.getSignatureBase().getBytes());
        // %032x pads the hex to 32 digits, because BigInteger drops leading zeros. The assert
        // checks that getSignature is the lowercase MD5 hex of the base. Callers can then compare
        // the readable base instead of a hash.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), controller.getSignature());
        return controller.getSignatureBase();
    }

    @Test
    public void payStartsActivityWithSignedDenominations() throws Exception {
        IAPDranezaPayActivity activity = pay("1", "5");
        // The plugin must start the payment activity with request code 6002, and the game's result
        // must come back under that code.
        assertEquals(6002, request.requestCode);
        assertEquals("GUID1", request.intent.getStringExtra("gui"));
        assertEquals(GOODS, request.intent.getStringExtra("goods_arr"));
        // Signature bases start with guid, reference T1, the name DraneZa, the success URL and the
        // site URL, then the items, then the key.
        String merchant = "GUID1T1DraneZahttp://pay.example/paycenter/index.php?m=dranezaPaySuccess&a=success"
                + "http://www.draneza.co.id";
        // Type "1" writes price, count, a space and the name for each item: 10000 + 100 + "
        // Chips", then 20000 + 250 + " Chips".
        assertEquals(merchant + "10000100 Chips20000250 ChipsKEY1", signatureBaseOf(activity));
        // Type "3" drops the counts, giving "10000Chips20000Chips".
        assertEquals(merchant + "10000Chips20000ChipsKEY1", signatureBaseOf(pay("3", "5")));
        // Type "2" with by_merchant "25" keeps only the first item's price and name, followed by
        // "XL2". In the next case, a missing goods_name leaves "10000100 " with an empty name
        // after the space.
        assertEquals(merchant + "10000ChipsXL2KEY1", signatureBaseOf(pay("2", "25")));
        // goods_name is optional
        assertEquals(merchant + "10000100 KEY1", signatureBaseOf(pay("1", "5", "[{\"goods_num\":100,\"goods_price\":10000}]")));
    }

    @Test
    public void serverReplyLoadsPageOrReachesHost() {
        IAPDranezaPayActivity activity = pay("1", "5");
        UniBoxWebController controller = controller(activity);
        // A reply with status "1" and a url makes the controller load that URL into the fragment's
        // WebView.
        controller.onResponse("{\"status\":\"1\",\"url\":\"https://pay.example/widget/9\"}");
        // The fragment's root view is the WebView itself.
        WebView page = (WebView) activity.getFragmentManager().findFragmentById(R.id.frmDraneZa).getView();
        assertEquals("https://pay.example/widget/9", shadowOf(page).getLastLoadedUrl());
        // the page, and with it the native bridge, stays on the widget's host
        WebViewClient client = shadowOf(page).getWebViewClient();
        // false lets the WebView load the URL itself, which happens for pages under the widget's
        // host. Another host returns true, so it does not load there.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://pay.example/widget/9/confirm"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/"));

        // Status "0" shows the server's message in a dialog and sets the activity's result code to
        // 1.
        controller.onResponse("{\"status\":\"0\",\"message\":\"denied\"}");
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(result).getMessage().toString().contains("denied"));
        assertEquals(1, shadowOf(activity).getResultCode());

        // A reply that is not JSON, such as the -2 that postJson returns for a failed connection,
        // opens a new dialog that shows the code.
        controller.onResponse("-2");
        assertNotSame(result, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("-2"));
        // The failed reply is also logged once under the vHttpResponse tag.
        assertEquals(1, ShadowLog.getLogsForTag("vHttpResponse").size());
    }

    @Test
    public void pageCallbackShowsResultAndReturnsIt() {
        IAPDranezaPayActivity activity = pay("1", "5");
        // Text that is not JSON makes the callback show no dialog at all.
        new CJsInterface(activity).widgetCallback("not json");
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A valid callback is shown one "key : value" line per field, in the order the JSON gives
        // them.
        new CJsInterface(activity).widgetCallback("{\"status\":1,\"type\":\"XL\",\"amount\":\"10000\","
                + "\"trxNo\":\"X9\",\"reference\":\"T1\",\"message\":\"paid\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("status : 1\ntype : XL\namount : 10000\ntrxNo : X9\nreference : T1\nmessage : paid\n",
                shadowOf(dialog).getMessage().toString());
        // Pressing OK finishes the payment activity with its result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before checking that the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Passes the activity's result back to the game, as the system would, so the plugin's
        // result handler reports ret=0 with no message.
        shadowOf(game).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("IAPDranezaPay ret=0 msg=null info=", lastPayResult());

        IAPDranezaPayActivity back = pay("1", "5");
        // Leaving the payment page with Back ends the activity with result code 2.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(back).getResultCode());
    }

    @Test
    public void noNetworkReportsUnreachable() {
        // No active network makes the plugin fail before it needs any payment fields.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only transactionId is given, yet the result is ret=1 with "Network Unreachable".
        plugin.payForProduct(table("transactionId", "T1"));
        assertEquals("IAPDranezaPay ret=1 msg=Network Unreachable info=", lastPayResult());
    }

    @Test
    public void postJsonReportsMissingBufferAndRefusedConnection() throws Exception {
        // postJson is called directly on the test thread, so the task's executor and its null
        // listener play no part.
        PostRequestTask task = new PostRequestTask(null);
        // A null response buffer makes postJson return -1 without connecting.
        assertEquals(-1, task.postJson("http://localhost/", "{}", null));
        // A port taken from a socket that is opened and closed at once is almost surely free, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // A refused connection makes postJson return -2, the code the controller then shows in its
        // dialog.
        assertEquals(-2, task.postJson("https://localhost:" + port + "/unibox/new", "{}", new StringBuilder()));
    }
}
