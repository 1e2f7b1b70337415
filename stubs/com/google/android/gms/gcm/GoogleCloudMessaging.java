/*
 * Stand-in for Google Cloud Messaging (a push service, not served). There is no push server here:
 * register hands out a new id made on this machine, and nothing leaves it. Calls are logged under
 * the tag "GoogleCloudMessaging".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";
    private static GoogleCloudMessaging sInstance = null;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleCloudMessaging();
        return sInstance;
    }

    public String register(String senderId) throws IOException {
        String regid = UUID.randomUUID().toString();
        Log.i(TAG, "register " + senderId + " " + regid);
        return regid;
    }

    public void unregister() throws IOException {
        Log.i(TAG, "unregister");
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        // Always fails, where the real send queues an upstream message.
        throw new IOException("No push server to send " + msgId + " to " + to);
    }
}
