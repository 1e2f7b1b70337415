/*
 * Robolectric tests of QQGapleAppActivity, the game's main activity. They cover launch and splash,
 * keys, lifecycle forwarding to plugins and Facebook, the Like button, permission dialogs, album
 * picking through AlbumActivity, SMS and dialer, web pages and stores, push registration and Coda
 * payment. Native calls are read from ShadowGameActivity.nativeCalls, cleared before each test.
 * Helpers such as launch, grant and assertOpensAppSettings are static, so AppJNIHelperTest uses
 * them too. Dialog helpers idle the main looper first, because dialogs and their clicks run
 * through posted messages.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.android.internal.telephony.ISms;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class QQGapleAppActivityTest {
    /**
     * Builds and fully sets up the activity from the launcher intent. An optional data URI lets
     * tests check what the game keeps of it.
     */
    static QQGapleAppActivity launch(Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent gives the activity the same action and category as a
        // launch from the home screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setData(uri);
        return Robolectric.buildActivity(QQGapleAppActivity.class, intent).setup().get();
    }

    /** The activity's mFrameLayout. */
    static FrameLayout frame(QQGapleAppActivity activity) {
        // The activity's content view holds mFrameLayout as its first child.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Grants the permissions to the whole application, which every permission check in these tests
     * reads.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Makes the package manager report the package as installed, so code that checks for an app
     * takes that branch.
     */
    static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The message of the dialog shown last, after the main thread has run what was posted. */
    static String lastDialogMessage() {
        // Dialogs are shown through posts to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses a button of the latest support AlertDialog by its DialogInterface constant.
     */
    static void click(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the button posted, such as a permission request or an activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the next started activity is the system's details page for this app's package.
     */
    static void assertOpensAppSettings(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.dortavex.poker", intent.getDataString());
    }

    static void waitFor(String what) throws InterruptedException {
        // Polls every 10 ms, up to 500 times (about 5 s), for work done on other threads. On
        // timeout it returns quietly, and the caller's asserts then fail.
        for (int i = 0; i < 500 && !ShadowGameActivity.nativeCalls.toString().contains(what); i++)
            Thread.sleep(10);
    }

    @Before
    public void clearNativeCalls() {
        // Launches in other tests may leave calls in the shared list, so each test starts from an
        // empty one.
        ShadowGameActivity.nativeCalls.clear();
    }

    @Test
    public void launchShowsLogoOverGlViewAndKeepsUri() {
        QQGapleAppActivity activity = launch(Uri.parse("poker://open?ref=ad"));
        // The window must keep the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(frame(activity).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame(activity).getChildAt(1) instanceof ImageView);
        assertTrue(ShadowLog.getLogsForTag("FacebookWrapper").get(0).msg.startsWith("onCreate"));
        // The launch URI is kept as the adjust callback parameter. No URI gives an empty string.
        assertEquals("poker://open?ref=ad", activity.getAdjustCallbackParam());
        assertEquals("", launch(null).getAdjustCallbackParam());
    }

    @Test
    public void splashLogoFadesBy8AndIsRemoved() throws InterruptedException {
        QQGapleAppActivity activity = launch(null);
        // Starts the logo fade that ends in its removal.
        activity.onCloseLogoActivity();
        // The loop sleeps and idles up to 500 times, until only the GL view is left in the frame.
        for (int i = 0; i < 500 && frame(activity).getChildCount() > 1; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<ShadowLog.LogItem> steps = ShadowLog.getLogsForTag("updatelogoAlpha");
        assertTrue(steps.size() > 1);
        int last = 255;
        for (ShadowLog.LogItem step : steps) {
            int alpha = Integer.parseInt(step.msg);
            // Each logged alpha must fall, and each step before 0 must be 255 minus a multiple of
            // 8. So 255, 247, …, 7, then 0, since the next step would go below zero.
            assertTrue(alpha < last && (alpha == 0 || (255 - alpha) % 8 == 0));
            last = alpha;
        }
        assertEquals(0, last);
        assertEquals(1, frame(activity).getChildCount());
    }

    @Test
    public void volumeKeysStepMusicVolume() {
        QQGapleAppActivity activity = launch(null);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Volume keys are handled here and return true. Each press moves the music stream one
        // step: 5 up to 6, then back to 5.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Other keys return false, so they pass on to the default handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    /**
     * The listener records each lifecycle event and activity result that reaches it through
     * PluginWrapper.
     */
    @Test
    public void lifecycleReachesPluginsAndFacebook() {
        final List<String> events = new ArrayList<String>();
        PluginListener listener = new PluginListener() {
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onDestroy() { }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode);
                return true;
            }
        };
        PluginWrapper.addListener(listener);
        try {
            // setup resumes the activity, and pause then pauses it, giving "resume, pause" before
            // the result.
            ActivityController<QQGapleAppActivity> controller = Robolectric.buildActivity(QQGapleAppActivity.class).setup().pause();
            controller.get().onActivityResult(77, Activity.RESULT_OK, null);
            assertEquals("[resume, pause, result 77]", events.toString());
            // The Facebook wrapper also gets the result, logged with RESULT_OK as -1.
            assertTrue(ShadowLog.getLogsForTag("FacebookWrapper").toString().contains("onActivityResult 77 -1"));
        } finally {
            // Removed in finally, so the listener stays registered for no later test.
            PluginWrapper.removeListener(listener);
        }
    }

    @Test
    public void likeButtonIsPlacedColouredAndRemoved() {
        QQGapleAppActivity activity = launch(null);
        activity.createFbLikeBtn("https://www.facebook.com/mypage");
        View like = activity.m_fbLikeView;
        assertEquals(frame(activity), like.getParent());
        assertEquals("Like https://www.facebook.com/mypage", like.getContentDescription());
        // A new button starts with a top padding of -400 until it is positioned.
        assertEquals(-400, like.getPaddingTop());

        // Positioning sets the top padding to the y value, 120, and centres the button
        // horizontally.
        activity.setFbLikeBtnPosition(300, 120);
        assertEquals(120, like.getPaddingTop());
        assertEquals(Gravity.CENTER_HORIZONTAL, activity.m_fbLikeView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        activity.setFbLikeBtnVisible(false);
        assertEquals(View.INVISIBLE, like.getVisibility());
        activity.setFbLikeBtnVisible(true);
        assertEquals(View.VISIBLE, like.getVisibility());
        // The native foreground colour also becomes the button's text colour.
        activity.setNativeForegroundColor(Color.RED);
        assertEquals(Color.RED, activity.m_fbLikeView.getCurrentTextColor());
        activity.removeFbLikeBtn();
        assertNull(like.getParent());
    }

    @Test
    public void albumAsksForStorageThenReturnsPickedImage() throws Exception {
        QQGapleAppActivity activity = launch(null);
        ShadowActivity game = shadowOf(activity);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, the call returns 0 and requests WRITE_EXTERNAL_STORAGE with
        // code 1.
        assertEquals(0, activity.startAlbumSelection(3));
        assertEquals(1, game.getLastRequestedPermission().requestCode);

        // A denied result shows the storage tip dialog instead of opening the picker.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(com.dortavex.poker.R.string.get_phone_store_permission_tip), lastDialogMessage());

        grant(storage);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result starts AlbumActivity for result 1001, and its intent carries type 3.
        ShadowActivity.IntentForResult album = game.getNextStartedActivityForResult();
        assertEquals(1001, album.requestCode);
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        // With the permission already held, the call returns 1.
        assertEquals(1, activity.startAlbumSelection(4));

        // a picked image is copied to a file that the game reads
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Makes the content resolver return these bytes for the picked URI, so AlbumActivity has
        // something to copy.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("PNGDATA".getBytes()));
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's result goes to the picker, which copies the image into album_image in
        // files dir and finishes with its path.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picker's result then reaches the game activity, which forwards it to native code.
        game.receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String path = new File(activity.getFilesDir(), "album_image").getPath();
        // Type 3 comes from the "type" extra of the album intent captured earlier, which
        // AlbumActivity copies into its result. The later call with 4 does not change it.
        assertEquals("[albumSelectionCallback " + path + " 3]", ShadowGameActivity.nativeCalls.toString());
        assertEquals("PNGDATA", new String(Files.readAllBytes(new File(path).toPath())));

        // nothing picked
        picker = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
        // A canceled pick with no data still returns the type.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        game.receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The game reports -1 instead of a path.
        assertEquals("albumSelectionCallback -1 3", ShadowGameActivity.nativeCalls.get(1));
    }

    @Test
    public void smsPermissionDialogAsksOrOpensSettings() {
        QQGapleAppActivity activity = launch(null);
        String[] sms = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
        // The first check returns 0 and explains in the first tip dialog why SMS permission is
        // needed.
        assertEquals(0, activity.checkSmsPermissions());
        assertEquals(activity.getString(com.dortavex.poker.R.string.get_sms_permission_tip1), lastDialogMessage());
        // Accepting requests both SMS permissions under request code 2.
        click(Dialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        activity.checkSmsPermissions();
        lastDialogMessage();
        // Declining the tip dialog opens the app's settings page.
        click(Dialog.BUTTON_NEGATIVE);
        assertOpensAppSettings(activity);

        // When both are denied, the second tip dialog appears, and its positive button also opens
        // settings.
        activity.onRequestPermissionsResult(2, sms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(com.dortavex.poker.R.string.get_sms_permission_tip2), lastDialogMessage());
        click(Dialog.BUTTON_POSITIVE);
        assertOpensAppSettings(activity);

        grant(sms);
        // Once both permissions are held, the check returns 1 and shows no dialog.
        assertEquals(1, activity.checkSmsPermissions());
    }

    @Test
    public void phoneStateGrantReachesGame() {
        // A granted READ_PHONE_STATE result under code 3 is reported to native code as 1.
        launch(null).onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[readPhoneStatusPermissionCallback 1]", ShadowGameActivity.nativeCalls.toString());
    }

    @Test
    public void smsMessengerAndDialer() {
        QQGapleAppActivity activity = launch(null);
        // the telephony service that SmsManager asks for the preferred subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false : null));
        // Forty "chips i " pieces make a text of several hundred characters, too long for one SMS.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++)
            text.append("chips ").append(i).append(' ');
        // The destination and text are passed straight to sendSMS.
        activity.sendSMS("0812345", text.toString());
        ArrayList<String> parts = SmsManager.getDefault().divideMessage(text.toString());
        assertTrue(parts.size() > 1);
        assertEquals("0812345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The last message sent carries the last part that divideMessage gives. The text is
        // therefore sent in parts, not as one piece.
        assertEquals(parts.get(parts.size() - 1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // The messenger path opens an SENDTO intent with an smsto: URI and the body in "sms_body",
        // instead of sending directly.
        activity.sendSMSSelecMessager("0812345", "top up");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:0812345", intent.getDataString());
        assertEquals("top up", intent.getStringExtra("sms_body"));

        // The dialer is opened with the number filled in, not called.
        activity.showPhoneView("0812345");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0812345", intent.getDataString());
    }

    @Test
    public void webPagesStoresAndFacebookApp() {
        QQGapleAppActivity activity = launch(null);
        ShadowActivity game = shadowOf(activity);
        // Without com.google.android.gms installed, the store link is ignored and the page opens
        // in AppWebView for result 1002.
        activity.showWebView("https://example.com/help", "market://details?id=x");
        ShadowActivity.IntentForResult web = game.getNextStartedActivityForResult();
        assertEquals(1002, web.requestCode);
        // AppWebView loads the "url" extra into a WebView that is the only child of its content
        // view.
        AppWebView page = Robolectric.buildActivity(AppWebView.class, web.intent).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/help", shadowOf(view).getLastLoadedUrl());

        installPackage("com.google.android.gms");
        // With that package installed, the literal "null" still counts as no store link.
        activity.showWebView("https://example.com/help", "null");
        assertEquals(AppWebView.class.getName(), game.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A real store link opens in the com.android.vending package with the link as data.
        activity.showWebView("https://example.com/help", "market://details?id=x");
        Intent store = game.getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=x", store.getDataString());

        // showSystemWebView starts a view of the URL.
        activity.showSystemWebView("https://example.com");
        assertEquals("https://example.com", game.getNextStartedActivity().getDataString());
        // Without com.facebook.katana, the web URL is opened.
        activity.openFaceBookApp("https://facebook.com/page", "123");
        assertEquals("https://facebook.com/page", game.getNextStartedActivity().getDataString());
        installPackage("com.facebook.katana");
        activity.openFaceBookApp("https://facebook.com/page", "123");
        assertEquals("fb://page/123", game.getNextStartedActivity().getDataString());

        // openURL sends the URL to the browser activity by component name.
        AppJNIHelper.openURL("https://example.com/news");
        Intent browser = game.getNextStartedActivity();
        assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void pushRegistrationStoresIdPerAppVersion() {
        QQGapleAppActivity activity = launch(null);
        // AsyncTasks run at once on the calling thread. Idling the main looper then delivers what
        // they post back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.startGoogleMsgReg();
        // Without com.google.android.gms installed, registration does nothing, not even a native
        // call.
        assertTrue(ShadowGameActivity.nativeCalls.isEmpty());

        installPackage("com.google.android.gms");
        activity.startGoogleMsgReg();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = activity.getSharedPreferences("QQGapleAppActivity", 0);
        String first = prefs.getString(QQGapleAppActivity.PROPERTY_REG_ID, "");
        assertEquals("[nativeSendGoogleMsgRegid2Server " + first + "]", ShadowGameActivity.nativeCalls.toString());
        // The id is stored with the app version it was registered under, here 1, and sent to
        // native code.
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertFalse(ShadowLog.getLogsForTag("GoogleCloudMessaging").toString().contains("unregister"));

        // With an id already stored for this version, registering again unregisters first and
        // stores a different id.
        activity.startGoogleMsgReg();
        assertTrue(ShadowLog.getLogsForTag("GoogleCloudMessaging").toString().contains("unregister"));
        String second = prefs.getString(QQGapleAppActivity.PROPERTY_REG_ID, "");
        assertFalse(first.equals(second));

        // an id stored by another app version counts as none
        prefs.edit().putInt("appVersion", 99).commit();
        ShadowLog.clear();
        // With a stored version of 99, the stored id is not for this version. So registration
        // starts fresh without unregistering, and the third registration still sends its id.
        activity.startGoogleMsgReg();
        assertFalse(ShadowLog.getLogsForTag("GoogleCloudMessaging").toString().contains("unregister"));
        assertEquals(3, ShadowGameActivity.nativeCalls.size());
    }

    @Test
    public void codaPayGetsOrderAndAnswersUnpaid() throws InterruptedException {
        QQGapleAppActivity activity = launch(null);
        // The order's JSON gives the order id, user, item code, name and price as strings.
        activity.onCodePayPayProduct("{\"order_id\":\"ord1\",\"user_id\":\"u9\",\"item_code\":\"c1\","
                + "\"item_name\":\"Chips\",\"item_price\":\"15000\"}");
        // Native reports arrive off the test thread, so the test waits for handleClose before
        // checking.
        waitFor("handleClose");
        // The pay call uses the CodePayConfig values: key, order id, 360 for country and currency,
        // Sandbox. The item carries id, name, price as a double and quantity 1, with
        // need_mno_id=Yes.
        assertEquals("pay YOUR_CODA_API_KEY ord1 360 360 Sandbox [ord1 Chips 15000.0 1] {need_mno_id=Yes}",
                ShadowLog.getLogsForTag("CodaSDK").get(0).msg);
        // The result is reported before the close, both with 1.
        assertEquals("handleResult 1", ShadowGameActivity.nativeCalls.get(0));
        assertTrue(ShadowGameActivity.nativeCalls.get(1).startsWith("handleClose 1"));

        activity.onCodePayPayProduct("not json");
        // Polls like waitFor, but on the "json err" log tag, because the parse runs off the test
        // thread.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("json err").isEmpty(); i++)
            Thread.sleep(10);
        assertEquals(1, ShadowLog.getLogsForTag("json err").size());
        // Bad JSON is logged once and makes no second pay call, so CodaSDK still has one log line.
        assertEquals(1, ShadowLog.getLogsForTag("CodaSDK").size());
    }
}
