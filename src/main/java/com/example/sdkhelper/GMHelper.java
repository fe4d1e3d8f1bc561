/*
 * Creates one shared helper on first use and starts BannedActivity from the caller's activity,
 * passing the server's text in the "message" extra.
 */
package com.example.sdkhelper;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkhelper.ui.BannedActivity;

public class GMHelper {
    private static GMHelper mInstance;

    public static GMHelper getInstance() {
        // Later calls get back the instance made here.
        if (mInstance == null) {
            mInstance = new GMHelper();
        }
        return mInstance;
    }

    /**
     * Shows the banned-account notice with the server's text.
     */
    public void openBannedActivity(Activity activity, String message) {
        Intent intent = new Intent(activity, BannedActivity.class);
        intent.putExtra("message", message);
        activity.startActivity(intent);
    }
}
