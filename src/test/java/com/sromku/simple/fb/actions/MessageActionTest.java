/*
 * Checks that MessageAction sends one Graph POST to me/messages, with recipient and message
 * bundles and pages_messaging listed in the request. Without a login, it only logs the login error
 * and sends nothing.
 */
package com.sromku.simple.fb.actions;

import static org.cocos2dx.plugin.IAPMimoPayTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.sromku.simple.fb.SessionManager;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {
    @Test
    public void messagePostsToMeMessagesWithPagesMessaging() {
        // A token with an empty declined set, so the session counts as logged in.
        AccessToken token = new AccessToken("tok", "app", "user7", Collections.singleton("public_profile"),
                Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW, new Date(), new Date());
        MessageAction action = new MessageAction(new SessionManager(token));
        action.setRecipient(table("id", "42"));
        action.setMessage(table("text", "hello"));
        action.execute();

        // The first GraphRequest log line shows the method, path, parameters and permissions of
        // the request sent.
        String request = ShadowLog.getLogsForTag("GraphRequest").get(0).msg;
        assertTrue(request.startsWith("POST me/messages "));
        assertTrue(request.contains("recipient=Bundle[{id=42}]"));
        assertTrue(request.contains("message=Bundle[{text=hello}]"));
        assertTrue(request.contains("pages_messaging"));
        // The callback arrives through the main looper. After idling, one error log and one
        // GetAction log are expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("message action callback is have error").size());
        assertEquals(1, ShadowLog.getLogsForTag(GetAction.class.getName()).size());
    }

    @Test
    public void withoutLoginOnlyTheLoginErrorIsLogged() {
        // A SessionManager with no token is not logged in. The error appears under InviteAction's
        // class name, and no GraphRequest is logged.
        new MessageAction(new SessionManager(null)).execute();
        assertEquals("You are not logged in", ShadowLog.getLogsForTag(InviteAction.class.getName()).get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("GraphRequest").isEmpty());
    }
}
