/*
 * Boots the SDK inside the host activity and handles the anti-addiction prompts that come back
 * from YSDKApi. init runs a fixed sequence: an optional splash dialog, ad manager setup with a
 * reward video preload, a crash-report listener, a stored privacy-consent check, an asynchronous
 * fetch of help-center strings, and then the result callback to the game. executeInstruction
 * shares the static mAntiAddictExecuteState flag with its dialog and popup handlers, so only one
 * prompt is on screen at a time. initApplication is the application-level entry that loads
 * optional modules by reflection from a configured class list.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.sdkhelper.manager.YhHelperManager;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.qq.e.comm.managers.GDTADManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKInit
{
    public static int PERMISSION_CODE = 999;
    private static final String TAG = SDKInit.class.toString();
    private static final String adAppid = "YOUR_GDT_APP_ID";//广点通
     /**
      * Set to true while an anti-addiction dialog or popup is showing and cleared by its close
      * button; executeInstruction ignores new instructions while it is true.
      */
     public static boolean mAntiAddictExecuteState = false;


    /**
     * Reports through SDKCentral.makeCallBack: 101 when there is no activity, 801 when privacy
     * consent is not stored, and 100 otherwise. The 100 is sent right after the config request
     * starts, so it never waits for or depends on that response.
     */
    protected static void init()
    {


        Activity activity = SDKCentral.getActivity();
        if (activity == null)
        {
            SDKLog.e(TAG, "init failed, context is null !!!");
            SDKCentral.makeCallBack(101, "init failed, context is null !!!");
            return ;
        }

        // 闪屏
        if ( SDKConfigManager.getInstance(activity).getValue("gameinfo", "appSplash").equals("2") ) {
            new SDKTwoSplashDialog(activity).start();
        } else  if ( SDKConfigManager.getInstance(activity).getValue("gameinfo", "appSplash").equals("1") ) {
            new SDKOneSplashDialog(activity).start();
        }
        //初始化广点通联盟
        GDTADManager.getInstance().initWith(activity, adAppid);
        //广点通激励视频
        GDTRewardVideo.getInstance().preload();

        // The Bugly listener is registered on the UI thread and adds an empty byte array and no
        // message to crash reports.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YSDKApi.setBuglyListener(new BuglyListener() {
                    @Override
                    public byte[] OnCrashExtDataNotify() {
                        return new byte[0];
                    }

                    @Override
                    public String OnCrashExtMessageNotify() {
                        return null;
                    }
                });
            }
        });

       // 尚未同意隐私协议时通知游戏

        if(!getBoolean("yyb_agreed_privacy", false)){
            SDKCentral.makeCallBack(801, "");
            return ;
        }


        //从服务器获取 local_config 中的 feedbackStr 和 storeStr
        Map<String, String> map= new HashMap<>();
        map.put("action", "game.local_config");
        map.put("version", "1");
        map.put("imei", DeviceInfo.getDeviceId(SDKCentral.getActivity()));
        map.put("id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        map.put("promote", SDKConfigManager.getInstance(SDKCentral.getActivity()).getChannelId());

        UCommUtil.testMapInfo(map);

        String url = "https://demo.sdk.example/api/index.php";
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl(url, map));

        HttpInvoker request = new HttpInvoker();
        // The response's local_config field is itself a JSON string, so it is parsed a second
        // time. feedbackStr and storeStr reach YhHelperManager only when they are non-empty, so a
        // missing field leaves the current value untouched. Any parse error is only logged.
        request.getAsync(url, map, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "result：" + result);
                    JSONObject resultObject = new JSONObject(result);

                    // Only a status that reads as "true" applies the config; any other value is
                    // logged and ignored.
                    if(resultObject.getString("status").equals("true")){
                        SDKLog.d(TAG, "true");
                        String local_config =  resultObject.getString("local_config");
                        JSONObject localconfigObject = new JSONObject(local_config);
                        SDKLog.d(TAG, "feedbackStr" +localconfigObject.optString("feedbackStr"));
                        if( localconfigObject.optString("feedbackStr") != null && !localconfigObject.optString("feedbackStr").isEmpty()){
                            YhHelperManager.getInstance().setFeedbackStr(localconfigObject.optString("feedbackStr"));
                        }
                        if( localconfigObject.optString("storeStr") != null && !localconfigObject.optString("storeStr").isEmpty()){
                            YhHelperManager.getInstance().setStoreStr(localconfigObject.optString("storeStr"));
                        }
                    }else{
                        SDKLog.d(TAG, "false");
                    }

                } catch (Exception e) {
                    SDKLog.d(TAG, "Exception" + e.getMessage());

                }

            }
        });


        SDKCentral.makeCallBack(100, "INIT_SUCCESS");

    }

    /**
     * Reads a flag from the app's private "guaimao_sharepreference" store through the current
     * SDKCentral activity, so that activity must be set. A missing key returns defValue.
     */
    public static boolean getBoolean(String key, boolean defValue){

        SharedPreferences pref = SDKCentral.getActivity().getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }


    /**
     * Types 1 and 2 show a non-cancelable alert with the instruction's title and content. Type 3
     * loads its url in a popup WebView with JavaScript on. Other types do nothing. A modal value
     * of 1 makes the close button exit the app. Each prompt that is shown is reported to YSDKApi
     * with the current time.
     */
    public static void executeInstruction(AntiAddictRet ret){
        final int modal, type ;

        modal = ret.modal;
        type = ret.type;
        if(type == 1 || type == 2){
            // The flag is set before the UI is built, so a second instruction that arrives while
            // this one is visible is dropped rather than stacked.
            if(mAntiAddictExecuteState == false) {
                mAntiAddictExecuteState = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(SDKCentral.getActivity());
                builder.setTitle(ret.title);
                builder.setMessage(ret.content);
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (modal == 1) {
                            SDKUser.getInstance().exitApp();
                        }
                        changeExecuteState(false);
                    }
                });
                // Because the alert cannot be cancelled, the button is the only way out, and it is
                // also where the flag is cleared.
                builder.setCancelable(false);
                builder.show();
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());//上报已展示该行为UI
            }
        }else if(type == 3) {
            if(mAntiAddictExecuteState == false) {
                mAntiAddictExecuteState = true;
                View vPopWindow = View.inflate(SDKCentral.getActivity(), R.layout.pop_window_web_layout, null);
                final WebView webView = vPopWindow.findViewById(R.id.pop_window_webview);
                Button button = vPopWindow.findViewById(R.id.pop_window_close);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(ret.url);
                // PopupWindow sizes are in pixels, so the popup is 1000 by 1000 pixels on every
                // screen density.
                final PopupWindow popupWindow = new PopupWindow(vPopWindow, 1000, 1000);
                popupWindow.setTouchable(true);
                // Outside touches do not dismiss the popup, which leaves the close button, the one
                // place that clears the flag, as the way to close it.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modal == 1) {
                            SDKUser.getInstance().exitApp();
                        }
                        popupWindow.dismiss();
                        changeExecuteState(false);
                    }
                });
                popupWindow.showAtLocation(vPopWindow, Gravity.CENTER, 0, 0);
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
            }
        }

    }

    private static void changeExecuteState(boolean state){
        mAntiAddictExecuteState = state;
    }

    /**
     * 初始化各种模型，如果有的话
     */
    private static void initMiliModels(Context context) {
        // Each configured name must be a class with a static init(Context) method; invoke receives
        // the Class object as its receiver, and a static method ignores it. A null list loads
        // nothing. A failure in one module is logged and the loop moves on to the rest.
        List<String> models = SDKConfigManager.getInstance(context).readMiliModels();
        if (models == null) {
            return;
        }

        Iterator<String> iterator = models.iterator();
        while (iterator.hasNext()) {
            String modelName = iterator.next();
            try {
                Class<?> clazz = Class.forName(modelName);
                Method method = clazz.getDeclaredMethod("init", Context.class);
                method.invoke(clazz, context);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error， model name:" + modelName, e);
            }
        }
    }

    /**
     * Takes any Context rather than the activity, and its only work is loading the configured
     * modules.
     */
    protected static void initApplication(Context context)
    {
        Log.e(TAG, "initApplication");
        initMiliModels(context);
    }
    protected static void initApp(Context activity){

    }
}
