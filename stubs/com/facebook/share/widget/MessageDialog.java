/*
 * Stand-in for the Facebook SDK (sign-in and ads, not served). Messenger is not here, so the
 * dialog can show nothing.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public MessageDialog(Activity activity) {
    }

    public boolean canShow(ShareLinkContent content) {
        // Always false; the SDK answers true when Messenger can show the link.
        return false;
    }

    public void show(ShareLinkContent content) {
        Log.w("MessageDialog", "Messenger is not here to share " + content);
    }
}
