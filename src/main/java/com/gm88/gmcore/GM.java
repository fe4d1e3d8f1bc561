/*
 * Static entry point the game calls. Most methods forward to the objects from
 * SDKUtil.getSDKCentral() or SDKUtil.getSDKUser(), while this class keeps the last context, the
 * game's listener and an init flag in static fields. setListener wraps the game's listener, so
 * every SDK callback reaches the game and login results also post statistics events. mContext is
 * set only by initApplication and init; until then showQuitDialg, getServerList and getDeviceID
 * log and return early, and statistics get a null context. Results from getServerList and the quit
 * dialog arrive through the game's listener, not as return values.
 */
package com.gm88.gmcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.gm88.gmutils.CrashHandler;
import com.gm88.gmutils.DeviceInfo;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GM {
	private static final String TAG = GM.class.getName();
	/**
	 * Set on the first init call and never cleared, so later init calls only hand over the new
	 * activity.
	 */
	private static boolean mFlagHasInit = false;
	private static Context mContext;
    private static GmListener mGameListener;
    private static GmListener mMiliListener;

	public static void initGM(Context context) {
	}
	
	/**
	 * 设置监听
	 * @param listener
	 */
	public static void setListener(GmListener listener){
        mGameListener = listener;
        // The wrapper forwards each message to the game first. Codes 200, 201 and 202 then post
        // SDK_LOGIN_SUCC, SDK_LOGIN_FAIL and SDK_LOGIN_CANCEL, and other codes pass through with
        // no event.
        mMiliListener = new GmListener() {
            @Override
            public void onCallBack(Message msg) {
                // The field is read when each message arrives, not captured, so the most recently
                // set game listener receives it.
                mGameListener.onCallBack(msg);
                switch (msg.what) {
                    case 200:
                        GmStatistics.onEvent(mContext, "SDK_LOGIN_SUCC");
                        break;
                    case 201:
                        GmStatistics.onEvent(mContext, "SDK_LOGIN_FAIL");
                        break;
                    case 202:
                        GmStatistics.onEvent(mContext, "SDK_LOGIN_CANCEL");
                        break;
                }
            }
        };
		// The SDK central gets the wrapper rather than the game's listener, which is what lets the
		// statistics events fire.
		SDKUtil.getSDKCentral().setListener(mMiliListener);
	}
	
	/**
	 * 这里是只需要application的初始化
	 * @param context
	 */
	public static void initApplication(Context context){
	    // Stores the application context, so statistics and context lookups work before any
	    // activity calls init.
	    mContext = context;
		// The app id and key handed to the crash handler are read from GMConfig.xml through
		// SDKConfigManager.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(context, 
                SDKConfigManager.getInstance(context)
                .getAppId(), 
				SDKConfigManager.getInstance(context)
                .getAppKey()
                ,true);
		
		SDKUtil.getSDKCentral().initApplication(context);
	}

	/**
	 * 忽略
	 * @param context
	 */
	public static void initApp(Context context) {
		SDKUtil.getSDKCentral().initApp(context);
	}

	public static void attachBaseContext(Context base) {
		SDKUtil.getSDKCentral().attachBaseContext(base);
	}
	/**
	 * sdk的初始化，需要在Activity中调用
	 * @param activity
	 */
    public static void init(Activity activity){
        // Updated on every call, including repeat ones, so dialogs and statistics use the newest
        // activity.
        mContext = activity;
        // The flag makes SDK_INIT and the central init run once per process. Any later activity
        // only goes to setActivity.
        if (!mFlagHasInit){
            mFlagHasInit = true;
            GmStatistics.onEvent(activity, "SDK_INIT");

            SDKUtil.getSDKCentral().init(activity);
        }else{
            SDKUtil.getSDKCentral().setActivity(activity);
        }
	}
	/**
	 * 登录
	 */
    public static void login(){
        // Sent before the login request, so a start event is recorded even if login then fails or
        // is cancelled.
        GmStatistics.onEvent(mContext, "SDK_START_LOGIN");
        SDKUtil.getSDKUser().login();
	}
	/**
	 * 注销
	 */
    public static void logout(){
        SDKUtil.getSDKUser().logout();
	}
	/**
	 * 切换用户
	 */
    public static void loginSwitch(){
        SDKUtil.getSDKUser().loginSwitch();
	}
    /**
     * 支付
     * @param paramMap 支付参数
     */
    public static void pay(Map<String, String> paramMap){
        SDKUtil.getSDKCentral().pay(paramMap);
	}

    /**
     * 支付，参数为JSON字符串
     * @param json
     */
    public static void pay(String json){
        SDKUtil.getSDKCentral().pay(json);
	}
    /**
     * 显示ToolBar
     */
    public static void showToolBar(){
		SDKUtil.getSDKUser().showToolBar();
	}
    /**
     * 隐藏ToolBar
     */
    public static void hideToolBar(){
		SDKUtil.getSDKUser().hideToolBar();
	}
    /**
     * 打开用户中心
     */
    public static void showUserCenter(){
        SDKUtil.getSDKUser().showUserCenter();
	}
	/**
	 * 显示实名注册
	 */
    public static void registRealName(){
        SDKUtil.getSDKUser().registRealName();
	}
	/**
	 * 防沉迷
	 */
    public static void antiAddiction(){
        SDKUtil.getSDKUser().antiAddiction();
	}
	/**
	 * 是否登录
	 */
    public static boolean isLogin(){
		return SDKUtil.getSDKUser().isLogin();
	}
    /**
     * 完成创建角色
     */
    public static void creatRole(){
		SDKUtil.getSDKUser().creatRole();
	}
	/**
	 * 完成新手引导
	 */
    public static void overBeginnerGuide(){
		SDKUtil.getSDKUser().overBeginnerGuide();
	}
    /**
     * on start
     */
	public static void onStart(){
        SDKUtil.getSDKCentral().onStart();
	}
    /**
     * on resume
     */
	public static void onResume(){
        SDKUtil.getSDKCentral().onResume();
	}
    /**
     * on restart
     */
	public static void onRestart(){
        SDKUtil.getSDKCentral().onRestart();
	}
    /**
     * on attached to window
     */
	public static void onAttachedToWindow(){
        SDKUtil.getSDKCentral().onAttachedToWindow();
	}
    /**
     * on pause
     */
	public static void onPause(){
        SDKUtil.getSDKCentral().onPause();
	}
    /**
     * on stop
     */
	public static void onStop(){
        SDKUtil.getSDKCentral().onStop();
	}
    /**
     * on destroy
     */
	public static void onDestroy(){
        SDKUtil.getSDKCentral().onDestroy();
	}
    /**
     * on new intent
     * @param intent
     */
	public static void onNewIntent(Intent intent){
        SDKUtil.getSDKCentral().onNewIntent(intent);
	}
    /**
     * on activity result
     * @param requestCode
     * @param resultCode
     * @param data
     */
	public static void onActivityResult(int requestCode,
			int resultCode, Intent data){
        SDKUtil.getSDKCentral().onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 监听back键
     */
	public static void onBackPressed(){
        SDKUtil.getSDKCentral().onBackPressed();
	}
	/**
	 * quit
	 */
	public static void quit(){
		SDKUtil.getSDKCentral().quit();
	}
	public static void showQuitDialg(){
		// An AlertDialog cannot be built without a context, so this case only logs.
		if (mContext == null){
			SDKLog.e(TAG, "showQuitDialg context is null...");
			return;
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否确认退出游戏？")
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 500 tells the game the player confirmed quitting, and leaving the
                        // game is up to its listener. Cancel only dismisses the dialog.
                        Message msg = new Message();
                        msg.what = 500;
                    	mGameListener.onCallBack(msg);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

	}
	public static String getServerList(){
		if (mContext == null){
			SDKLog.e(TAG, "getServerList context is null...");
			return "";
		}

		// The configured URL is a template in which the literal text "versionname" becomes the
		// app's version name and "appid" becomes the app id. For example,
		// list?v=versionname&id=appid turns into list?v=1.2.0&id=1001.
		String version = UCommUtil.getVersionName(mContext);
		String webUrl = SDKConfigManager.getInstance(mContext).getServerListUrl()
				.replace("versionname",version).replace("appid",getAppId());
		HttpInvoker invoker = new HttpInvoker();
		invoker.getAsync(webUrl, null, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				Message msg = new Message();
				// The raw response reaches the game as msg.obj under code 150. The method itself
				// returns "" straight away, before the request completes.
				msg.what = 150;
				msg.obj = result;
            	mGameListener.onCallBack(msg);
			}
		});
		return "";
	}
	/**
	 * 获取appID
	 */
	public static String getAppId(){
		return SDKUtil.getSDKCentral().getAppId();
	}
	public static String getUserId(){
		return SDKUtil.getSDKCentral().getUserId();
	}
	public static String getSesssionId(){
		String sessionId = "";
		// Missing user info yields "" rather than null.
		SDKUserInfo userInfo = SDKUtil.getSDKUser().getUserInfo();
		if (userInfo != null){
			sessionId = userInfo.getSeesionId();
		}
		return sessionId;
	}
	/**
	 * 获取deviceId
	 */
	public static String getDeviceID(){
		if (mContext == null){
			SDKLog.w(TAG, "getDeviceId context is null ...");
			return "";
		}
		return DeviceInfo.getDeviceId(mContext);
	}
	public static String getSDCardPath(){
		return DeviceInfo.getSdPath();
	}
	public static void submitRoleInfo(Map<String, String>info){
        GmStatistics.onEvent(mContext, "SDK_START_GAME");

		// Passes the user id, session id, roleId and zoneId to CrashHandler.set. A map without
		// roleId or zoneId passes null for that value.
		CrashHandler.getInstance().set(null,
                getUserId(),getSesssionId()
                ,info.get("roleId")
                , info.get("zoneId"));
        SDKUtil.getSDKCentral().submitRoleInfo(info);
	}
    /**
     * 上传角色信息
     *
     * @param json   JSON字符串，包含roleId和zoneId
     */
	public static void submitRoleInfo(String json){
        GmStatistics.onEvent(mContext, "SDK_START_GAME");
		// If the JSON is malformed or lacks roleId or zoneId, the exception is caught and no crash
		// info is set, but the string is still submitted below.
		try {
			JSONObject jsonObject = new JSONObject(json);
			CrashHandler.getInstance().set(null,
                    getUserId(),getSesssionId()
                    ,jsonObject.getString("roleId")
                    , jsonObject.getString("zoneId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

        SDKUtil.getSDKCentral().submitRoleInfo(json);
	}
}
