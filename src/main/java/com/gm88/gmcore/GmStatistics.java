package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmanalytics.GmAnalytics;

import java.util.HashMap;
import java.util.Map;

public class GmStatistics {
    private static final String TAG = GmStatistics.class.getName();

    /**
     * Posts the event as "spot", with the SDK's signed common parameters, to the spot URL.
     */
    public static void onEvent(final Context context,final String Event){
        Map<String, String> params = new HashMap<String, String>();
        params.put("spot", Event);
        SDKUtil.buildLoginVerifyParams(params, SDKConfigManager.getInstance(context).getAppKey(), context);
        GmAnalytics.onEvent(context, SDKConfigManager.getInstance(context).getSpotUrl(), params);
    }
}
