/*
 * Schedules local notifications from records stored as JSON strings in the "PushData" set of the
 * "milisdkpush" preferences. Messages posted to the static handler drive the work. Adding a record
 * stores it and re-arms the alarm. When the alarm comes back, the record is shown, removed,
 * possibly stored again one interval later, and the alarm is re-armed for the earliest remaining
 * record. At most one alarm is tracked, through the single PendingIntent in sender, and the
 * handler exists only once onCreate has run.
 */
package com.gm88.gmpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gm88.gmutils.UCommUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKNativeNotificationDroadcast extends Service {

    private static final String TAG = SDKNativeNotificationDroadcast.class.toString();

    /**
     * The pending broadcast last armed; stopBroadcast can cancel only this one, and it stays null
     * until the first setBroadcast.
     */
    private PendingIntent sender = null;

    public static final int ADD_NOTIFICATION = 0x1;     //添加推送消息
    public static final int NOTIFICATION_BACK = 0x2;    //得到报警推送消息
    public static final int NOTIFICATION_STOP = 0x3;    //暂停报警
    public static final int NOTIFICATION_CANCEL = 0x4;  //取消所有报警
    public static final int NOTIFICATION_START = 0x5;   //开始所有设置报警

    protected static String ACTION;
    /**
     * Static so other code can post to it, with what set to one of the constants above and obj an
     * SDKNotificationInfo for add and back; each onCreate replaces it.
     */
    public static Handler mHandler;
    public AlarmManager mAlarmManager;

    @Override
    public void onCreate() {

        // A Handler built without a Looper binds to the creating thread's looper, the main thread
        // for onCreate, so each case runs there in the order posted.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ADD_NOTIFICATION:
                        addNotificationInfo((SDKNotificationInfo) msg.obj);
                        break;
                    case NOTIFICATION_BACK:
                        NotificationInfoBack((SDKNotificationInfo) msg.obj);
                        break;
                    case NOTIFICATION_STOP:
                        stopBroadcast();
                        break;
                    case NOTIFICATION_CANCEL:
                        cancelBroadcast();
                        break;
                    case NOTIFICATION_START:
                        startBroadcast();
                        break;
                }

            }
        };
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    protected void setBroadcast(SDKNotificationInfo info) {

        Intent intent = new Intent(getBaseContext(), SDKReceiver.class);
        // PendingIntent matching ignores extras, so the record id as action is what tells the
        // intents of different records apart.
        ACTION = String.valueOf(info.getId());
        intent.setAction(ACTION);
        intent.putExtra("json", info.toJson().toString());
        sender = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A time already past fires at once: a record due 5000 ms ago is armed for the current
        // time, and RTC_WAKEUP wakes the device for it.
        long firstime = info.getTime();
        if (firstime > System.currentTimeMillis())
            am.set(AlarmManager.RTC_WAKEUP, firstime, sender);
        else
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);

    }

    /**
     * Cancels only the alarm behind sender; stored records are kept, so a later startBroadcast can
     * arm again.
     */
    private void stopBroadcast() {

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (sender != null) {
            am.cancel(sender);
        }
    }

    /**
     * Unlike stop, this also wipes the whole preferences file, so nothing is left for
     * startBroadcast to arm.
     */
    private void cancelBroadcast() {

        stopBroadcast();

        delAllPushData();
    }

    /**
     * Storing first lets startBroadcast see the new record; stop then start re-arms for the
     * earliest record, which may be this one or an older earlier one.
     */
    private void addNotificationInfo(SDKNotificationInfo info) {

        setPushData(info);
        stopBroadcast();
        startBroadcast();
    }

    /**
     * Runs when the alarm fires. Removal matches the exact JSON string, so it must happen before
     * the time changes; with time 36000000 and interval 3600000, the record is stored again with
     * time 39600000, while an interval of 0 drops it for good.
     */
    private void NotificationInfoBack(SDKNotificationInfo info) {

        pushNotification(info);
        delPushData(info);
        if (0 != info.getIntervalTimer()) {
            info.setTime(info.getTime() + info.getIntervalTimer());
            setPushData(info);
        }
        startBroadcast();
    }

    private void pushNotification(SDKNotificationInfo info) {


        // A tap opens the app as its launcher icon does.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setSmallIcon(UCommUtil.readResources(getBaseContext(), info.getIcon(), "drawable"));//设置图标
        builder.setContentIntent(contentIntent);//点击intent
        builder.setAutoCancel(true);//点击后消失
        builder.setLargeIcon(getIcon());
        builder.setContentTitle(info.getTitle());//设置通知内容的标题
        builder.setContentText(info.getContent()); //设置通知内容
        builder.setSubText(info.getSubContent());
        Notification nt = builder.build();

        NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);

        // The tag "notification" with the record id means a later notification for the same id
        // replaces the one shown.
        nm.notify("notification", info.getId(), nt);

    }

    /**
     * Parses every stored record, sorts them by time and arms the earliest; with nothing stored it
     * only logs and arms nothing.
     */
    private void startBroadcast() {

        Set<String> set = getPushData();

        if (set == null || set.size() == 0) {
            Log.d(TAG, "已经没有推送内容");
        } else {
            SDKNotificationInfo[] infos = new SDKNotificationInfo[set.size()];
            Iterator<String> iterator = set.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String json = iterator.next();
                try {
                    JSONObject object = new JSONObject(json);
                    infos[i] = new SDKNotificationInfo();
                    infos[i].JsonTothis(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
            infos = sortByTime(infos);

            // The ascending sort puts the earliest record at index 0.
            setBroadcast(infos[0]);

        }
    }

    /**
     * Exchange sort on a copy, ascending by time: for times [30, 10, 20], i=0 gives [10, 30, 20]
     * and i=1 gives [10, 20, 30]; equal times have no fixed order.
     */
    private SDKNotificationInfo[] sortByTime (SDKNotificationInfo[] array){

        int i, j, size = array.length;
        SDKNotificationInfo temp;
        SDKNotificationInfo[] result = new SDKNotificationInfo[size];
        for (i = 0; i < array.length; i++)
            result[i] = array[i];
        for (i = 0; i < size - 1; i++) {
            for (j = i + 1; j < size; j++) {
                if (result[i].getTime() > result[j].getTime()) {
                    temp = result[i];
                    result[i] = result[j];
                    result[j] = temp;
                }
            }
        }
        return result;
    }

    /**
     * Returns the app's launcher icon as a Bitmap for the large icon; a BitmapDrawable is returned
     * as its own bitmap.
     */
    private Bitmap getIcon(){

        PackageManager pm = null;
        Drawable drawable = null;
        ApplicationInfo aInfo = null;

        try {
            pm = getBaseContext().getApplicationContext().getPackageManager();
            aInfo = pm.getApplicationInfo(getBaseContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        drawable = pm.getApplicationIcon(aInfo);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // An adaptive or vector icon is drawn into a bitmap of its own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes back the whole set with a synchronous commit. An identical JSON string is not stored
     * twice, but a record with the same id and any changed field becomes a second entry.
     */
    protected void setPushData(SDKNotificationInfo pushData) {

        Set<String> set = getPushData();
        if (set == null) {
            set = new HashSet<>();
        }

        set.add(pushData.toJson().toString());
        SharedPreferences settings = getBaseContext().getSharedPreferences("milisdkpush", MODE_PRIVATE);
        SharedPreferences.Editor preferences = settings.edit();
        preferences.putStringSet("PushData", set);
        preferences.commit();
    }

    protected Set<String> getPushData() {

        SharedPreferences settings = getBaseContext().getSharedPreferences("milisdkpush", MODE_PRIVATE);
        // A copy: the set the preferences return must not be changed, or a changed set looks
        // unchanged to the next commit and never reaches the disk.
        Set<String> set = settings.getStringSet("PushData", null);
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * Removes by exact JSON string; when the last record goes, the whole file is cleared instead
     * of storing an empty set, so getPushData then returns null.
     */
    private void delPushData(SDKNotificationInfo pushData) {

        Set<String> set = getPushData();
        if (set == null) {
            Log.d(TAG, "已经没有保存的数据了");
        } else {

            set.remove(pushData.toJson().toString());
            SharedPreferences settings = getBaseContext().getSharedPreferences("milisdkpush", MODE_PRIVATE);
            SharedPreferences.Editor preferences = settings.edit();

            if (set.size() != 0) {
                preferences.putStringSet("PushData", set);
            } else {
                preferences.clear();
            }

            preferences.commit();
        }
    }

    private void delAllPushData() {

        SharedPreferences settings = getBaseContext().getSharedPreferences("milisdkpush", MODE_PRIVATE);
        SharedPreferences.Editor preferences = settings.edit();
        preferences.clear();
        preferences.commit();
    }
}
