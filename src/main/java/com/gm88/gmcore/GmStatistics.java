package com.gm88.gmcore;

import android.content.Context;

public class GmStatistics {
    private static final String TAG = GmStatistics.class.getName();

    /**
     * Has no body, so every statistics event is dropped.
     */
    public static void onEvent(final Context context,final String Event){
    }
}
