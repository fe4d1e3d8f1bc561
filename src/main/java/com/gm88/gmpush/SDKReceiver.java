/*
 * Runs when the notification alarm fires: it rebuilds the SDKNotificationInfo from the "json"
 * extra and posts it to the running service's handler.
 */
package com.gm88.gmpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarm that SDKNativeNotificationDroadcast set and hands its info back to the
 * service as NOTIFICATION_BACK.
 */
public class SDKReceiver extends BroadcastReceiver {
    private static final String TAG = SDKReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        // mHandler is static and set only while the service runs; if it is null the alarm is
        // logged and dropped, never queued for later.
        if (SDKNativeNotificationDroadcast.mHandler == null) {
            Log.w(TAG, "notification service is not running");
            return;
        }
        try {
            SDKNotificationInfo info = new SDKNotificationInfo();
            info.JsonTothis(new JSONObject(intent.getStringExtra("json")));
            SDKNativeNotificationDroadcast.mHandler.obtainMessage(
                    SDKNativeNotificationDroadcast.NOTIFICATION_BACK, info).sendToTarget();
        } catch (JSONException e) {
            // Malformed JSON is logged and that notification is skipped.
            Log.e(TAG, "bad notification json", e);
        }
    }
}
