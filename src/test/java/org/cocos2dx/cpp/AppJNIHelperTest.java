/*
 * Robolectric tests of the static AppJNIHelper calls that native game code makes on a launched
 * QQGapleAppActivity. They cover device identifiers and their permission, the install UUID kept in
 * three files, network state, the clipboard, simulator and ping reports, purchase logging, and
 * local notifications fired through alarms. Calls back into native code are recorded in
 * ShadowGameActivity.nativeCalls, so tests compare that list as text. The fire helper drives an
 * alarm through to the posted notification.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.QQGapleAppActivityTest.grant;
import static org.cocos2dx.cpp.QQGapleAppActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppJNIHelperTest {
    QQGapleAppActivity activity;

    @Before
    public void launchGame() {
        // Cleared before each launch, so each test sees only the native calls made from its own
        // launch on.
        ShadowGameActivity.nativeCalls.clear();
        activity = launch(null);
    }

    @Test
    public void imeiNeedsPermissionAndValidId() {
        // Without READ_PHONE_STATE the result is empty, and the permission is requested with code
        // 3.
        assertEquals("", AppJNIHelper.getIMEI());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        grant(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        String model = "model:" + Build.MODEL + "&version_release:" + Build.VERSION.RELEASE;
        // With the permission, the result joins model, release, MAC without colons and the device
        // id as key:value pairs separated by "&".
        assertEquals(model + "&mac:020000aabbcc&imei:356938035643809", AppJNIHelper.getIMEI());

        // When per-slot ids exist, imei1 and imei2 come before mac in the string.
        shadowOf(telephony).setDeviceId(0, "356938035643801");
        shadowOf(telephony).setDeviceId(1, "356938035643802");
        assertEquals(model + "&imei1:356938035643801&imei2:356938035643802&mac:020000aabbcc&imei:356938035643809",
                AppJNIHelper.getIMEI());

        // The id of fifteen zeros makes the whole result empty again.
        shadowOf(telephony).setDeviceId("000000000000000");
        assertEquals("", AppJNIHelper.getIMEI());
    }

    @Test
    public void imeiPermissionOpensAppSettings() {
        // Returns an empty string and opens the app's settings page instead.
        assertEquals("", AppJNIHelper.getIMEIPermisson());
        QQGapleAppActivityTest.assertOpensAppSettings(activity);
    }

    @Test
    public void deviceInfoKeepsOneUuidInThreeCopies() throws Exception {
        // sID caches the UUID for the process. Clearing it by reflection makes getDeviceInfo read
        // the files again.
        Field cached = AppJNIHelper.class.getDeclaredField("sID");
        cached.setAccessible(true);
        cached.set(null, null);
        // Without READ_PHONE_STATE there is no device info at all.
        assertEquals("", AppJNIHelper.getDeviceInfo());

        grant(Manifest.permission.READ_PHONE_STATE);
        // External storage must be mounted for the external and public copies to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Matcher info = Pattern.compile("&uuid:(.{36})&cpu:.*&android_id:.*&imsi:.*&SimSerialNumber:.*&SerialNumber:.*")
                .matcher(AppJNIHelper.getDeviceInfo());
        assertTrue(info.matches());
        String uuid = info.group(1);

        // The same 36-character UUID must be stored in all three files.
        File internal = new File(activity.getFilesDir(), ".gapqq_account_install.dat");
        File external = new File(Environment.getExternalStorageDirectory(), ".gapqq_account_install.dat");
        File publicCopy = new File(Environment.getExternalStoragePublicDirectory(".com.gapqq.game"), ".gapqqacount.dat");
        for (File copy : new File[]{internal, external, publicCopy})
            assertEquals(uuid, new String(Files.readAllBytes(copy.toPath())));

        // the process forgets the id; a single valid copy restores the others
        cached.set(null, null);
        // Deleting one copy and breaking another leaves only the external file valid.
        // getDeviceInfo must still return the old UUID and write it back to both other files.
        assertTrue(internal.delete());
        Files.write(publicCopy.toPath(), "broken".getBytes());
        assertTrue(AppJNIHelper.getDeviceInfo().startsWith("&uuid:" + uuid + "&"));
        assertEquals(uuid, new String(Files.readAllBytes(internal.toPath())));
        assertEquals(uuid, new String(Files.readAllBytes(publicCopy.toPath())));
    }

    /**
     * A null active network means not reachable and type -1.
     */
    @Test
    public void networkReachabilityAndType() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AppJNIHelper.isNetworkReachable());
        assertEquals(-1, AppJNIHelper.getNetworkType());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppJNIHelper.isNetworkReachable());
        // Wi-Fi reports 99. A mobile network reports its telephony subtype, here NETWORK_TYPE_LTE.
        assertEquals(99, AppJNIHelper.getNetworkType());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, AppJNIHelper.getNetworkType());
    }

    @Test
    public void clipboardIsSetOnMainThread() throws InterruptedException {
        // The call is made from a thread other than main, as calls from native code can be.
        Thread game = new Thread(() -> AppJNIHelper.copyStrToClip("ROOM-42"));
        game.start();
        game.join();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is set yet: the helper posts the clipboard write to the main looper, and only
        // idling runs it.
        assertFalse(clipboard.hasPrimaryClip());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ROOM-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void simulatorIsReported() {
        // The default test hardware reports 0. After the hardware is set to "ranchu", the same
        // call reports 1.
        AppJNIHelper.checkSimulator();
        ShadowBuild.setHardware("ranchu");
        AppJNIHelper.checkSimulator();
        assertEquals("[nativeReportIsSimulator 0, nativeReportIsSimulator 1]", ShadowGameActivity.nativeCalls.toString());
    }

    @Test
    public void stoppedPingEndsWithoutReport() throws InterruptedException {
        // Snapshots the live threads, so any thread the ping starts can be found by difference.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        AppJNIHelper.stopStatPing();
        AppJNIHelper.getAveragePing("localhost");
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Each new thread gets up to 10 s to end. Ping threads started after stopStatPing must end
        // without any native report.
        for (Thread thread : started)
            thread.join(10000);
        for (Thread thread : started)
            assertFalse(thread.isAlive());
        assertTrue(ShadowGameActivity.nativeCalls.isEmpty());
    }

    @Test
    public void purchaseIsLoggedInRupiahWithOneLogger() {
        // Two purchases are logged, the second of 30000.
        AppJNIHelper.fbLogEventOfPurchaseSucess(15000);
        AppJNIHelper.fbLogEventOfPurchaseSucess(30000);
        String events = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        // Splitting on "newLogger" yields one more piece than there are matches. One logger
        // creation for both purchases gives two pieces.
        assertEquals(1, events.split("newLogger").length - 1);
        for (String param : new String[]{"purchase 30000 IDR", "fb_num_items=1", "fb_content_type=product",
                "fb_content_id=1000", "fb_currency=IDR"})
            assertTrue(events.contains(param));
    }

    /**
     * Fires the next scheduled alarm so its broadcast reaches the notification receiver, then
     * idles the main looper so the receiver has posted. Returns the notification shown under id,
     * or null.
     */
    static Notification fire(QQGapleAppActivity activity, int id) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void scheduledNotificationFiresWithTitleAndText() {
        long now = System.currentTimeMillis();
        // scheduleNotify returns the notification id it was given.
        assertEquals(7, AppJNIHelper.scheduleNotify("Chips", "Free chips ready", 60, 7));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The delay is in seconds: 60 becomes an alarm about 60000 ms from now, with 2 s allowed
        // for the time the call takes.
        assertEquals(now + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        Notification shown = fire(activity, 7);
        assertEquals("Chips", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free chips ready", shown.extras.getString(Notification.EXTRA_TEXT));

        // An empty title is shown as "Poker".
        AppJNIHelper.scheduleNotify("", "Come back", 60, 8);
        assertEquals("Poker", fire(activity, 8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelRemovesAlarmAndShownNotification() {
        AppJNIHelper.scheduleNotify("Chips", "Free chips ready", 60, 7);
        fire(activity, 7);
        // Scheduling id 7 again, after it was shown, leaves both a pending alarm and a shown
        // notification under the same id.
        AppJNIHelper.scheduleNotify("Chips", "Again", 120, 7);
        // cancelNofity must remove the alarm and the shown notification together.
        AppJNIHelper.cancelNofity(7);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7));
    }
}
