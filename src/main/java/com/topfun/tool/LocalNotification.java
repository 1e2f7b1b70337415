package com.topfun.tool;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's local notifications (reminders). An alarm at the time given fires Receiver, which
 * posts the notification.
 */
public class LocalNotification {
    private static final String TAG = "LocalNotification";
    /**
     * Key of the extra that holds the options as JSON text: schedule writes it and Receiver reads
     * it.
     */
    private static final String EXTRA_OPTIONS = "options";
    /**
     * Used on Android 8 and later; creating the channel again with the same id on each show does
     * not add a second one.
     */
    private static final String CHANNEL_ID = "reminders";

    /**
     * getInstance rebuilds this whenever the game's context changes.
     */
    private static LocalNotification sInstance = null;

    private final Context mContext;

    /**
     * A scheduled notification.
     */
    public static class Notification {
        private final int mId;

        Notification(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    /**
     * Posts the notification whose options the alarm carries.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                show(context, new JSONObject(intent.getStringExtra(EXTRA_OPTIONS)));
            } catch (JSONException e) {
                Log.e(TAG, "bad notification options", e);
            }
        }
    }

    private LocalNotification(Context context) {
        mContext = context;
    }

    /**
     * The instance on the game's context.
     */
    public static synchronized LocalNotification getInstance() {
        Context context = Cocos2dxActivity.getContext();
        // Comparing the context, not only null, keeps the instance from holding a context the game
        // has replaced.
        if (sInstance == null || sInstance.mContext != context)
            sInstance = new LocalNotification(context);
        return sInstance;
    }

    /**
     * Options: "id", "at" (Unix seconds), "text", "title" (absent: the app's name), "smallIcon" and
     * "icon" (drawable names).
     */
    public Notification schedule(JSONObject options) {
        // The id is also the PendingIntent request code and the notification id. A missing id
        // gives 0, so all such notifications share one slot.
        int id = options.optInt("id");
        Intent intent = new Intent(mContext, Receiver.class).putExtra(EXTRA_OPTIONS, options.toString());
        // FLAG_UPDATE_CURRENT means scheduling the same id again replaces the earlier options and
        // alarm rather than adding a second.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // "at" is in Unix seconds and the alarm wants milliseconds, so 60 becomes 60000.
        // RTC_WAKEUP wakes the device.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, options.optLong("at") * 1000, pending);
        return new Notification(id);
    }

    /**
     * The alarm for id no longer fires, and a shown notification id is removed.
     */
    public void cancel(int id) {
        // No extras are needed, because PendingIntent matching ignores extras, so this finds what
        // schedule made for id.
        Intent intent = new Intent(mContext, Receiver.class);
        // FLAG_NO_CREATE returns null when nothing was scheduled for id, so nothing is created
        // just to be cancelled.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            getAlarmManager().cancel(pending);
            // Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup for id
            // return null.
            pending.cancel();
        }
        // This runs even when no alarm was found, so a notification already shown is still
        // removed.
        getNotificationManager(mContext).cancel(id);
    }

    /**
     * Removes the shown notifications with these ids.
     */
    public void clear(JSONArray ids) {
        // This removes only shown notifications; alarms already scheduled for these ids still
        // fire.
        for (int i = 0; i < ids.length(); i++)
            getNotificationManager(mContext).cancel(ids.optInt(i));
    }

    /**
     * Alarms fire whether the game is in front or not: nothing to change when it comes back.
     */
    public void onResume(boolean multitasking) {
    }

    /**
     * Alarms fire whether the game is in front or not: nothing to change when it goes away.
     */
    public void onPause(boolean multitasking) {
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void show(Context context, JSONObject options) {
        NotificationManager manager = getNotificationManager(context);
        // The app's label is both the channel name and the title used when "title" is absent.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        android.app.Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }

        Resources res = context.getResources();
        // getIdentifier returns 0 for an unknown or missing name. The small icon then falls back
        // to the app icon, and no large icon is set.
        int smallIcon = res.getIdentifier(options.optString("smallIcon"), "drawable", context.getPackageName());
        int icon = res.getIdentifier(options.optString("icon"), "drawable", context.getPackageName());
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(options.optString("title", appName))
                .setContentText(options.optString("text"))
                .setAutoCancel(true);
        if (icon != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(res, icon));
        // This uses the same id that schedule and cancel use. setAutoCancel removes the
        // notification when it is tapped.
        manager.notify(options.optInt("id"), builder.build());
    }
}
