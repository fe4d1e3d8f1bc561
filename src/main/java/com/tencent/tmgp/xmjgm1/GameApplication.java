package com.tencent.tmgp.xmjgm1;

import android.app.Application;

import com.gm88.gmcore.GM;

/**
 * The app's Application: the SDK's application part (crash handler, SDK application init) runs
 * before any screen.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // After super.onCreate and once per process, ahead of every Activity's onCreate.
        GM.initApplication(this);
    }
}
