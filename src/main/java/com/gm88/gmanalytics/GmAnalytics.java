/*
 * Logs an event's parameters, posts them asynchronously to the given URL, and then logs whether
 * the server's JSON reply reports success. The reply is handled in the HttpInvoker callback, so
 * onEvent returns before the outcome is known.
 */
package com.gm88.gmanalytics;

import android.content.Context;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GmAnalytics {
	private static final String TAG = GmAnalytics.class.getName();

	public static void onEvent(Context context, String webUrl, final Map<String, String> info) {
		testMapInfo(info);
		HttpInvoker invoker = new HttpInvoker();
		invoker.postAsync(webUrl, info, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				SDKLog.d(TAG, "onEvent,Event:" + info.get("spot") + "  result:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A status of 0 counts as success, and any other value logs the reply's error
					// field. A reply that is not JSON, or that lacks status or error, ends in the
					// caught JSONException.
					if (jsonObject.getInt("status") == 0) {
						SDKLog.d(TAG, "onEvent succ...,Event:" + info.get("spot"));
					} else {
						SDKLog.w(TAG, "onEvent failed...,Event:" + info.get("spot") + "  " +
								"error:" + jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void testMapInfo(Map<String, String> map) {
		if (map != null && map.size() > 0) {
			Set<String> keys = map.keySet();
			for (String key : keys) {
				SDKLog.d(TAG, "key_:" + key + "    value__:" + map.get(key));
			}
		} else {
			SDKLog.d(TAG, "[testMapInfo] map is null or empty ...");
		}
	}

}
