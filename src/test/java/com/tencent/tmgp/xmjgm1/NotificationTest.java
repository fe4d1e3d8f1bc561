/*
 * Drives the local-notification service through messages on its static handler. ADD_NOTIFICATION
 * stores each entry as JSON in the milisdkpush preferences and keeps one alarm set for the
 * earliest time. When that alarm fires, the notification is posted, a repeating entry moves on by
 * its interval and the alarm is set for the next entry. STOP and START clear and restore the alarm
 * while keeping the entries, and CANCEL drops both.
 */
package com.tencent.tmgp.xmjgm1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.gm88.gmpush.SDKNativeNotificationDroadcast;
import com.gm88.gmpush.SDKNotificationInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications through the service and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private ShadowAlarmManager alarms;
    /**
     * Taken once per test, and every entry time is an offset from it, so the expected times are
     * exact.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The service is created before any send, since send posts to its static mHandler.
        Robolectric.buildService(SDKNativeNotificationDroadcast.class).create();
        // Robolectric's package manager gives no app icon by itself; a device gives the manifest's.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
    }

    /**
     * Builds an entry through JsonTothis; its toJson string is the form the tests look for in
     * storage and in the alarm's extra.
     */
    private static SDKNotificationInfo info(int id, long time, long interval) throws Exception {
        SDKNotificationInfo info = new SDKNotificationInfo();
        info.JsonTothis(new JSONObject().put("id", id).put("time", time).put("intervalTimer", interval)
                .put("icon", "ic_launcher").put("title", "title " + id).put("content", "content " + id)
                .put("subContent", "sub " + id));
        return info;
    }

    private static void send(int what, Object info) {
        SDKNativeNotificationDroadcast.mHandler.obtainMessage(what, info).sendToTarget();
        // Idling runs the handler at once, so each send has taken effect before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Set<String> stored() {
        // Returns null, not an empty set, once nothing is stored.
        return app.getSharedPreferences("milisdkpush", Context.MODE_PRIVATE).getStringSet("PushData", null);
    }

    /** The stored entries as the preferences file on disk has them. */
    private String onDisk() throws Exception {
        File file = new File(app.getDataDir(), "shared_prefs/milisdkpush.xml");
        // The XML file escapes quotes as &quot;. Undoing that lets the JSON strings be searched,
        // which shows the entries reached disk and not only memory.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("&quot;", "\"");
    }

    private Intent alarmIntent() {
        // Returns the intent saved in the next alarm's PendingIntent, whose json extra holds the
        // entry that is due.
        return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void alarmPostsTheNotificationAndARepeatingOneComesBackAnIntervalLater() throws Exception {
        SDKNotificationInfo once = info(1, now + 60000, 0);
        SDKNotificationInfo daily = info(2, now + 1000, 86400000);
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, once);
        send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, daily);
        assertEquals(2, stored().size());
        // The alarm follows the earliest entry, the daily one at now+1000, not the entry added
        // first.
        assertEquals(now + 1000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // the alarm goes off: its broadcast reaches SDKReceiver, which hands the entry back
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the tag "notification" with the entry's id.
        Notification posted = shadowOf(manager).getNotification("notification", 2);
        assertEquals("title 2", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("content 2", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sub 2", posted.extras.getString(Notification.EXTRA_SUB_TEXT));
        // The daily entry fired at now+1000 and is stored again at now+86401000 with the old copy
        // gone. The alarm therefore moves to the one-off entry at now+60000, which is now the
        // earliest.
        assertTrue(stored().contains(info(2, now + 1000 + 86400000, 86400000).toJson().toString()));
        assertTrue(onDisk().contains(info(2, now + 1000 + 86400000, 86400000).toJson().toString()));
        assertFalse(onDisk().contains(daily.toJson().toString()));
        assertEquals(now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // a tap opens the app at its launch screen
        assertEquals(OverSeaFaceActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // STOP clears the alarm but keeps the entries, START sets the alarm again for the earliest
        // entry, and CANCEL clears both the alarm and the stored set.
        send(SDKNativeNotificationDroadcast.NOTIFICATION_STOP, null);
        assertNull(alarms.peekNextScheduledAlarm());
        send(SDKNativeNotificationDroadcast.NOTIFICATION_START, null);
        assertEquals(now + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
        send(SDKNativeNotificationDroadcast.NOTIFICATION_CANCEL, null);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(stored());
    }

    @Test
    public void alarmIsSetForTheEarliestOfThreeEntriesAllStoredOnDisk() throws Exception {
        for (int id = 1; id <= 3; id++) {
            send(SDKNativeNotificationDroadcast.ADD_NOTIFICATION, info(id, now + id * 1000L, 0));
            // Adding later entries never moves the alarm off the earliest time, now+1000.
            assertEquals(now + 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
        assertEquals(info(1, now + 1000, 0).toJson().toString(), alarmIntent().getStringExtra("json"));
        for (int id = 1; id <= 3; id++) {
            assertTrue(onDisk().contains(info(id, now + id * 1000L, 0).toJson().toString()));
        }

        // an app icon that is no bitmap (adaptive or vector) still gives the notification its large icon
        GradientDrawable icon = new GradientDrawable();
        // setSize gives the drawable an intrinsic size, which it otherwise lacks.
        icon.setSize(48, 48);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("title 1", shadowOf(manager).getNotification("notification", 1).extras.getString(Notification.EXTRA_TITLE));
    }
}
