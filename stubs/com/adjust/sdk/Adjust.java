/*
 * Stand-in for the Adjust SDK (ad attribution, not served): it logs the deep link it is told of.
 */
package com.adjust.sdk;

import android.net.Uri;
import android.util.Log;

public class Adjust {
    public static void appWillOpenUrl(Uri url) {
        Log.i("Adjust", "appWillOpenUrl " + url);
    }
}
