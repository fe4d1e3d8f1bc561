/*
 * Declares each call a channel implementation has to answer: setting the listener and activity,
 * the separate init stages, role and payment submission in map or string form, the Activity
 * lifecycle callbacks, back press and quit, and reads of the app, channel and user ids.
 */
package com.gm88.gmcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gm88.gmcore.GmListener;

import java.util.Map;

/**
 * The channel's entry point, loaded by SDKUtil.getSDKCentral; GM hands every call on to it.
 */
public interface ISDKCentral {
    /**
     * Events flow back to the game only through this listener's onCallBack, as Message codes.
     */
    void setListener(GmListener listener);

    void setActivity(Activity activity);

    void initApplication(Context context);

    void initApp(Context context);

    void initGM(Context context);

    void init(Activity activity);

    void attachBaseContext(Context context);

    void submitRoleInfo(Map<String, String> roleInfo);

    void submitRoleInfo(String roleInfo);

    void pay(Map<String, String> payInfo);

    void pay(String payInfo);

    void onStart();

    void onResume();

    void onRestart();

    void onAttachedToWindow();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void quit();

    String getAppId();

    String getAppKey();

    String getChannelId();

    String getUserId();
}
