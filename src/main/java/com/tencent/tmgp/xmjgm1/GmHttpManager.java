/*
 * Posts a "game.info" request carrying the token and reports the outcome through the callback.
 * onSuccess receives the response's "down_url" when "status" is true. onFail receives the raw
 * response when status is false or when the response equals the failure text, and receives that
 * failure text itself when parsing throws.
 */
package com.tencent.tmgp.xmjgm1;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GmHttpManager
{
	private static final String TAG = GmHttpManager.class.getName();

	public static void doGetGameURL(String token, HttpRequestCallback getURLCallback){
		Map<String, String> params = new HashMap<>();
		params.put("action", "game.info");
		params.put("sdkversion", "2.0.0");
		params.put("token", token);
		UCommUtil.testMapInfo(params);
		final String url = "https://www.game-portal.example/api/index.php";

		SDKLog.d(TAG, "url:"+ url);
		HttpInvoker.OnResponsetListener listener = new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String res) {
				try {
					SDKLog.d(TAG, "doGetGameURL result："+res);
					// A response equal to this exact text skips JSON parsing and is handed to
					// onFail unchanged.
					if (res.equals("网络请求数据失败")){
						getURLCallback.onFail(res);
						return;
					}
					JSONObject jsonObject = new JSONObject(res);
					// Throws if "status" is missing or not a boolean. The catch then reports the
					// generic failure text instead of the response.
					boolean success = jsonObject.getBoolean("status");
					if(success){
						String downUrl = jsonObject.getString("down_url");
						getURLCallback.onSuccess(downUrl);
					}else{
						getURLCallback.onFail(res);
					}
				} catch (Exception e) {
					SDKLog.e(TAG, "activite error...", e);
					getURLCallback.onFail("网络请求数据失败");
				}
			}
		};
		HttpInvoker httpService = new HttpInvoker();
		// The request runs asynchronously, so this method returns before either callback fires.
		httpService.postAsync(url, params, listener);
	}
}
