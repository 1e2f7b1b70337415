/*
 * Robolectric shadow that swaps five methods of QQGapleAppActivity for versions that append their
 * name and arguments, space-joined, to nativeCalls. Three of the methods are static and two take a
 * PayResult. ShadowAppJNIHelper appends to the same list, so tests read the calls of both classes
 * in the order they happened.
 */
package org.cocos2dx.cpp;

import com.codapayments.sdk.model.PayResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Records what reaches the game's native side, which is not in this project. Tests clear
 * nativeCalls before they run.
 */
@Implements(QQGapleAppActivity.class)
public class ShadowGameActivity extends ShadowActivity {
    /**
     * Static, so entries persist across tests until a test clears the list.
     */
    public static final List<String> nativeCalls = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void albumSelectionCallback(String imgUrl, int type) {
        nativeCalls.add("albumSelectionCallback " + imgUrl + " " + type);
    }

    @Implementation
    protected static void nativeSendGoogleMsgRegid2Server(String regid) {
        nativeCalls.add("nativeSendGoogleMsgRegid2Server " + regid);
    }

    @Implementation
    protected static void readPhoneStatusPermissionCallback(int result) {
        nativeCalls.add("readPhoneStatusPermissionCallback " + result);
    }

    @Implementation
    protected void handleResult(PayResult result) {
        nativeCalls.add("handleResult " + result.getResultCode());
    }

    @Implementation
    protected void handleClose(PayResult result) {
        // With the CodaSDK stub's answer this records "handleClose 1 Not paid: no payment service
        // here", right after "handleResult 1".
        nativeCalls.add("handleClose " + result.getResultCode() + " " + result.getResultDesc());
    }
}
