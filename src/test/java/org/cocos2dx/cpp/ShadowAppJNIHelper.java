/*
 * Robolectric shadow that replaces two static methods of AppJNIHelper with versions that append
 * their name and arguments, space-joined, to ShadowGameActivity.nativeCalls, such as
 * "nativeReportIsSimulator 1".
 */
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what AppJNIHelper reports to the game's native side.
 */
@Implements(AppJNIHelper.class)
public class ShadowAppJNIHelper {
    @Implementation
    protected static void nativeReportIsSimulator(int val) {
        ShadowGameActivity.nativeCalls.add("nativeReportIsSimulator " + val);
    }

    @Implementation
    protected static void nativeReportPingVal(String strIP, String pingRes) {
        ShadowGameActivity.nativeCalls.add("nativeReportPingVal " + strIP + " " + pingRes);
    }
}
