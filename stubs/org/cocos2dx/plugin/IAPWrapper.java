/*
 * Stand-in for Cocos2d-x plugin-x (part of the engine). The engine hands a payment result to the
 * native game; here it is logged under the tag "IAPWrapper".
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
    public static void onPayResult(InterfaceIAP obj, int ret, String msg, String info) {
        Log.i("IAPWrapper", obj.getClass().getSimpleName() + " ret=" + ret + " msg=" + msg + " info=" + info);
    }
}
