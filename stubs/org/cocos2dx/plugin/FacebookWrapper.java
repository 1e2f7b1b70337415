/*
 * Stand-in for plugin-x's Facebook wrapper (a sign-in service: not rebuilt here). It keeps the
 * app id it is given and logs the events that reach it and its proxy.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class FacebookWrapper {
    private static final String TAG = "FacebookWrapper";
    private static final Proxy sProxy = new Proxy();
    private static String sAppId = null;

    public static class Proxy {
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " for " + sAppId);
            return false;
        }
    }

    public static void onCreate(Activity activity, String appId, String appNamespace) {
        sAppId = appId;
        Log.d(TAG, "onCreate " + appId + " " + appNamespace);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getLocalClassName());
    }

    public static Proxy getProxy() {
        return sProxy;
    }
}
